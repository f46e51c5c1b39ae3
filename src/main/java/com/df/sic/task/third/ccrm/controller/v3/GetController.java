/*
 * Serves the /v3/get REST endpoints that read hospital data and trigger HIS actions. The data
 * covers lab and imaging reports, HIS patient, record, registration, medication and examination
 * lists, medicine stock and guide notes; the actions include prescriptions, registration
 * withdrawal and supplement, orders and fee confirmation. Each handler delegates to GetService or
 * HisService and wraps the result in ApiResponse, choosing success, failed or noContent from
 * whether the result is null or empty or from a status field on it. The injected hospitalCode
 * picks the medical-record service path and the stock-data parser, and drugDeptCode feeds the
 * single-drug stock lookup. The handlers share no mutable state; the one asynchronous endpoint
 * hands its work to an injected thread pool and answers without waiting for it.
 */
package com.df.sic.task.third.ccrm.controller.v3;

import cn.hutool.core.util.IdUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;
import com.df.sic.common.util.StringUtils;
import com.df.sic.common.web.annotation.RequireAuth;
import com.df.sic.common.web.annotation.SysLog;
import com.df.sic.task.third.ccrm.domain.entity.dfsic.TrialRecord;
import com.df.sic.task.third.ccrm.domain.entity.req.CloudPharmacyDrugRepertoryReq;
import com.df.sic.task.third.ccrm.domain.entity.req.OutPatientPaymentReq;
import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.sic.task.third.ccrm.service.v3.GetService;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.impl.H100001.domain.AlipayWechatPayDTO;
import com.df.spi.hospital.api.impl.H100001.domain.DeleteOrderDto;
import com.df.spi.hospital.api.impl.H100001.domain.MedicalInfoQuery;
import com.df.spi.hospital.api.impl.H100001.domain.OrderBillStatusVo;
import com.df.spi.hospital.api.impl.H100001.domain.PatientInfoQuery;
import com.df.spi.hospital.api.impl.H100001.domain.PatientInfoVo;
import com.df.spi.hospital.api.impl.H100001.domain.SendTemplateMsgRsp;
import com.df.spi.hospital.api.impl.H100001.domain.TakeOrderDto;
import com.df.spi.hospital.api.impl.H100055.domain.CloudPharmacyDrug;
import com.df.spi.hospital.api.impl.H100055.domain.CloudPharmacyDrugRepertory;
import com.df.spi.hospital.api.impl.H100055.domain.EmergencyPrescriptionReq;
import com.df.spi.hospital.api.impl.H100055.domain.prescription.PrescriptionInfo;
import com.df.spi.hospital.api.impl.H100055.domain.response.EmergencyPrescriptionResponseEntity;
import com.df.spi.hospital.api.impl.H100055.domain.response.MedicalAdviceCheck;
import com.df.spi.hospital.api.impl.H100055.domain.response.MedicationAdvice;
import com.df.spi.hospital.api.impl.H100055.domain.response.MetGmDrugResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.PrescriptionResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.RegisterWithdrawalResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.ReportTypeItemResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.UltrasoundInfo;
import com.df.spi.hospital.domain.common.dto.ChargeConfirmationReq;
import com.df.spi.hospital.domain.common.dto.ChargeConfirmationResponse;
import com.df.spi.hospital.domain.common.dto.RefundApplicationReq;
import com.df.spi.hospital.domain.common.dto.ReportData;
import com.df.spi.hospital.domain.common.query.DiagnosisQuery;
import com.df.spi.hospital.domain.common.query.RegisterSupplementaryQuery;
import com.df.spi.hospital.domain.common.query.RegisterWithdrawalQuery;
import com.df.spi.hospital.domain.common.query.ReqCtrlRequestQuery;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.GuideNoteVo;
import com.df.spi.hospital.domain.common.vo.HisPersonnelVo;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.MedicineRepertoryVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;
import com.df.spi.hospital.domain.common.vo.OutpatientPaymentVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.domain.common.vo.PayMethodVo;
import com.df.spi.hospital.domain.common.vo.PrescriptionVO;
import com.df.spi.hospital.domain.common.vo.SDNonPharmaceuticalVO;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.util.ApiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v3/get")
public class GetController {
    private static final Logger logger = LoggerFactory.getLogger(GetController.class);
    @Autowired
    private GetService getService;

    @Autowired
    private HisService hisService;

    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;

    /**
     * Read from the hospital.code property with no default, so the application cannot start
     * without it. It is compared with "100055" to choose the medical-record path and passed to
     * ApiUtils to pick the stock-data parser.
     */
    @Value("${hospital.code}")
    protected String hospitalCode;

    /**
     * The named executor bean is used only by the time-frame medical-advice endpoint, so that long
     * query runs off the request thread.
     */
    @Resource(name = "dfAsyncServiceExecutor")
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    /**
     * Department code sent with every single-drug stock lookup; when the property is not set, the
     * default written in the annotation is used.
     */
    @Value("${dfinfo.h100055.sdfy.drugDeptCode:8244}")
    protected String drugDeptCode;

    /**
     * 获取lis报告接口
     */
    @GetMapping("/lis/info")
    public ApiResponse<List<CommonLisReportVO>> getLisReport(@Valid ReqCtrlRequestQuery query) {
        // Because the query is marked @Valid, Spring rejects a request that breaks its constraints
        // before this method runs, so only validated queries are logged and forwarded.
        logger.info("收到获取LIS报告请求,参数为:{}",JSONUtil.toJsonStr(query));
        // The service result is wrapped as success even when it is empty, unlike the HIS endpoints
        // below, which turn an empty list into a failure.
        return ApiResponse.success(getService.getLisReport(query));
    }

    /**
     * 获取PACS报告接口
     */
    @GetMapping("/pacs/info")
    public ApiResponse<List<CommonLisReportVO>> getPacsReport(@Valid ReqCtrlRequestQuery query) {
        logger.info("收到获取PACS报告请求,参数为:{}",JSONUtil.toJsonStr(query));
        return ApiResponse.success(getService.getPacsReport(query));
    }

    /**
     * 获取Report报告接口
     */
    @PostMapping("/report/info")
    public ApiResponse<List<CommonLisReportVO>> getReport(@Valid @RequestBody ReqCtrlRequestQuery query) {
        // Same query type as the LIS and PACS endpoints, but it is read from a JSON request body
        // instead of query parameters, hence POST.
        logger.info("收到获取Report报告请求,参数为:{}",JSONUtil.toJsonStr(query));
        return ApiResponse.success(getService.getReport(query));
    }

    /**
     * 获取HIS_Base报告接口
     */
    @GetMapping("/his/base")
    @RequireAuth
    public ApiResponse<List<PatientInfoVO>> getHisBaseReport(@Valid ReqCtrlRequestQuery query) {
        logger.info("收到获取His_Base报告请求,参数为:{}",JSONUtil.toJsonStr(query));
        // Only this endpoint carries @RequireAuth, so the patient base list is the one read here
        // gated by that check.
        List<PatientInfoVO> patientInfoVOList = hisService.getPatientInfoVOList(query);
        // A null list and an empty list both end in the same generic failure message, so a caller
        // cannot tell "no matching patient" from a service that returned nothing.
        if (patientInfoVOList != null && patientInfoVOList.size() > 0){
            return ApiResponse.success(patientInfoVOList);
        }
        return ApiResponse.failed("数据获取失败，请检查数据有效性。");
    }

    /**
     * 获取HIS_MEDICAL_RECORD报告接口
     */
    @GetMapping("/his/medicalRecord")
    public ApiResponse<List<ClinicMedicRecordVO>> getHisMedicalRecordReport(@Valid ReqCtrlRequestQuery query) {
        logger.info("收到获取HIS_MEDICAL_RECORD报告请求,参数为:{}",JSONUtil.toJsonStr(query));
        List<ClinicMedicRecordVO> clinicMedicRecordVOList = null;
        // Exact string match on the configured code. For example, hospital.code=100055 routes to
        // the ShunDe record service, and any other code such as 100001 uses the generic one; the
        // same empty-list failure rule applies to both.
        if(hospitalCode.equals("100055")){     //医院编码100055使用单独的病历接口
            clinicMedicRecordVOList = hisService.getClinicMedicRecordVOListForShunDe(query);
        }else{
            clinicMedicRecordVOList = hisService.getClinicMedicRecordVOList(query);
        }
        if (clinicMedicRecordVOList != null && clinicMedicRecordVOList.size() > 0){
            return ApiResponse.success(clinicMedicRecordVOList);
        }
        return ApiResponse.failed("数据获取失败，请检查数据有效性。");
    }

    /**
     * 获取HIS_REGISTER报告接口
     */
    @GetMapping("/his/register")
    public ApiResponse<List<PatientRegistrationInfoVO>> getHisRegisterReport(ReqCtrlRequestQuery query) {
        // The query here is bound without @Valid, so its constraint annotations are not checked
        // before the service call.
        logger.info("收到获取HIS_REGISTER报告请求,参数为:{}",JSONUtil.toJsonStr(query));
        List<PatientRegistrationInfoVO> patientRegistrationInfoVOList = hisService.getPatientRegistrationInfoVOList(query);
        if (patientRegistrationInfoVOList != null && patientRegistrationInfoVOList.size() > 0){
            return ApiResponse.success(patientRegistrationInfoVOList);
        }
        return ApiResponse.failed("数据获取失败，请检查数据有效性。");
    }

    /**
     * 获取HIS_MEDICATION_ADVICE报告接口
     */
    @GetMapping("/his/medication")
    public ApiResponse<List<MedicationAdviceVO>> getHisMedicationAdviceReport(@Valid ReqCtrlRequestQuery query) {
        logger.info("收到获取HIS_MEDICATION_ADVICE报告请求,参数为:{}",JSONUtil.toJsonStr(query));
        // Medication-advice list for the query; null or empty gives the generic failure below.
        List<MedicationAdviceVO> medicationAdviceVOList = hisService.getMedicationAdviceVOList(query);
        if (medicationAdviceVOList != null && medicationAdviceVOList.size() > 0){
            return ApiResponse.success(medicationAdviceVOList);
        }
        return ApiResponse.failed("数据获取失败，请检查数据有效性。");
    }

    /**
     * 获取HIS_MEDICAL_EXAMINATION报告接口
     */
    @GetMapping("/his/medicalExamination")
    public ApiResponse<List<MedicalExaminationVO>> getHisMedicalExaminationReport(@Valid ReqCtrlRequestQuery query) {
        logger.info("收到获取HIS_MEDICAL_EXAMINATION报告请求,参数为:{}",JSONUtil.toJsonStr(query));
        // Examination list for the query; the same null-or-empty rule decides between success and
        // failure.
        List<MedicalExaminationVO> medicalExaminationVOList = hisService.getMedicalExaminationVOList(query);
        if (medicalExaminationVOList != null && medicalExaminationVOList.size() > 0){
            return ApiResponse.success(medicalExaminationVOList);
        }
        return ApiResponse.failed("数据获取失败，请检查数据有效性。");
    }

    /**
     * 获取MEDICINE报告接口
     */
    @GetMapping("/medicine")
    public ApiResponse<List<MedicineVO>> getMedicineReport(ReqCtrlRequestQuery query) {
        logger.info("收到获取MEDICINE报告请求,参数为:{}",JSONUtil.toJsonStr(query));
        // Also bound without @Valid, so the medicine dictionary query reaches the service
        // unchecked.
        List<MedicineVO> medicineVOList = hisService.getMedicineVOList(query);
        if (medicineVOList != null && medicineVOList.size() > 0){
            return ApiResponse.success(medicineVOList);
        }
        return ApiResponse.failed("数据获取失败，请检查数据有效性。");
    }

    /**
     * 获取medicalRep报告接口
     */
    @GetMapping("/medicalRep")
    public ApiResponse<List<MedicineRepertoryVO>> getMedicalRep(ReqCtrlRequestQuery query) {
        logger.info("收到获取medicalRep报告请求,参数为:{}",JSONUtil.toJsonStr(query));
        // Stock list for the whole query. The single-drug variant further down builds its list
        // itself and reports emptiness as noContent, not failed.
        List<MedicineRepertoryVO> medicalVOList = hisService.getMedicalRepList(query);
        if (medicalVOList !=null && medicalVOList.size() > 0){
            return ApiResponse.success(medicalVOList);
        }
        return ApiResponse.failed("数据获取失败，请检查数据有效性。");
    }

    /**
     * 获取人员字典
     */
    @GetMapping("/hisPersonnel")
    public ApiResponse<List<HisPersonnelVo>> getHisPersonnel(){
        logger.info("收到获取人员字典请求");
        List<HisPersonnelVo> result = hisService.getHisPersonnelList();

        // Empty or null results give noContent instead of failed, so the personnel dictionary
        // signals "nothing found" differently from the report endpoints.
        return CollectionUtils.isEmpty(result) ? ApiResponse.noContent("未查询到数据") : ApiResponse.success(result);
    }

    /**
     * 获取缴费方法
     */
    @GetMapping("/payMethods")
    public ApiResponse<List<PayMethodVo>> getPayMethods(@RequestParam("idCardNumber") String idcard,
                                                        @RequestParam("name") String name,
                                                        @RequestParam("cardNo") String cardNo){
        // All three parameters are required, so Spring answers a request missing any of them with
        // a 400 before this runs; the service result is returned as success whatever it contains.
        return ApiResponse.success(hisService.getPayMethods(idcard, name, cardNo));
    }

    @GetMapping("/noPharList")
    public ApiResponse<List<SDNonPharmaceuticalVO>> getNonPharDict(ReqCtrlRequestQuery query) {
        // Non-pharmaceutical dictionary; isNotEmpty covers both null and empty, and either gives
        // the generic failure.
        List<SDNonPharmaceuticalVO> vos = hisService.getNoMedicineList(query);
        if (CollectionUtils.isNotEmpty(vos)) {
            return ApiResponse.success(vos);
        }

        return ApiResponse.failed("数据获取失败，请检查数据有效性。");
    }

    /**
     * 处方分析
     */
    @PostMapping("/stateless/reviews")
    public ApiResponse<String> statelessReviews(@RequestBody Map params){
        // The raw map is logged and then re-serialised to a JSON string with fastjson, so the
        // review service receives the body's fields as sent, without a typed model in between.
        logger.info("处方分析(同步审方)paramsMap:{}",params);
        String data = null;
        if(params != null){
            data = hisService.statelessReviews(JSONObject.toJSONString(params));
        }
        // A null from the service and a null map both end here as "请求失败", since data stays null
        // when the call is skipped.
        if(data == null){
            return ApiResponse.failed("请求失败");
        }else{
            return ApiResponse.success(data);
        }
    }

    /**
     * 获取用药说明
     */
    @GetMapping("/instructions")
    public ApiResponse<String> instructions(@RequestParam("hisCode") String hisCode,
                                            @RequestParam("providerId") String providerId){
        // Drug instructions keyed by HIS drug code and provider id; only a null result counts as
        // failure, so an empty string is still returned as success.
        String instructions = hisService.instructions(hisCode,providerId);
        if(instructions == null){
            return ApiResponse.failed("请求失败");
        }else{
            return ApiResponse.success(instructions);
        }
    }

    @PostMapping("/prescribe/emergency")
    public ApiResponse<List<String>> prescribeEmergencyPrescription(@RequestBody PrescriptionVO req){
        // The response entity must be non-null because isSuccess is called on it directly. Success
        // returns its results list, and failure uses its desc text as the error message.
        EmergencyPrescriptionResponseEntity data = hisService.prescribeEmergencyPrescription(req);
        if (data.isSuccess()){
            return ApiResponse.success(data.getResults()) ;
        }else {
            return ApiResponse.failed(data.getDesc());
        }
    }

    @DeleteMapping("/delete/emergency")
    public ApiResponse<String> deleteEmergencyPrescription(@RequestBody EmergencyPrescriptionReq req){
        // A DELETE that carries a JSON body. Unlike the prescribe call, success returns the single
        // result string, not a list.
        EmergencyPrescriptionResponseEntity data = hisService.deleteEmergencyPrescription(req);
        if (data.isSuccess()){
            return ApiResponse.success(data.getResult()) ;
        }else {
            return ApiResponse.failed(data.getDesc());
        }
    }

    /**
     * 下游医院执行SIVF下游退号请求
     */
    @PostMapping("/register/withdrawal")
    public ApiResponse<String> registerWithdrawalBack(@RequestBody RegisterWithdrawalQuery param){
        logger.info("收到SIVF退号请求...");
        RegisterWithdrawalResponse registerWithdrawalResponse = hisService.sendRegisterWithdrawalBack(param);
        // Starts as code 500, with codedesc as the message and errdesc as the payload, and is
        // upgraded to 200 only by the check below. For example, code "0" with codedesc "成功" still
        // becomes 200, while code "0" with codedesc "失败" stays 500.
        ApiResponse apiResponse =  new ApiResponse(500L,registerWithdrawalResponse.getCodedesc(),registerWithdrawalResponse.getErrdesc());
        // Either condition alone marks success: code "1" with any description, or the description
        // "成功" with any code.
        if("1".equals(registerWithdrawalResponse.getCode()) || "成功".equals(registerWithdrawalResponse.getCodedesc())){
            apiResponse.setCode(200L);
        }
        return apiResponse;
    }

    /**
     * 下游医院执行SIVF下游加号请求
     */
    @PostMapping("/register/supple")
    public ApiResponse<String> registerSupplementary(@RequestBody RegisterSupplementaryQuery param){
        logger.info("收到SIVF加号请求...");
        // The supplementary request reuses the withdrawal response type and the same 500-then-200
        // rule, so both registration endpoints report status identically.
        RegisterWithdrawalResponse registerWithdrawalResponse = hisService.sendRegisterSupplementary(param);
        ApiResponse apiResponse = new ApiResponse(500L, registerWithdrawalResponse.getCodedesc(), registerWithdrawalResponse.getErrdesc());
        if("1".equals(registerWithdrawalResponse.getCode()) || "成功".equals(registerWithdrawalResponse.getCodedesc())){
            apiResponse.setCode(200L);
        }
        return apiResponse;
    }

    @PostMapping("/getPaymentInfo")
    public ApiResponse<List<OutpatientPaymentVO>> getPayment(@RequestBody @Validated OutPatientPaymentReq query) {
        // @Validated checks the body first; only the ID card number and the prescription number
        // list reach the service, and any other fields in the request are ignored.
        return ApiResponse.success(hisService.getOutPatientPayments(query.getIdCardNumber(),
                query.getPrescriptionNumberList()));
    }

    @GetMapping("/ultrasound")
    public ApiResponse<List<UltrasoundInfo>> getUltrasound(@RequestParam(value = "date", required = false)
                                                               @DateTimeFormat(pattern = "yyyy-MM-dd") Date date) {
        // The date is optional and parsed as year-month-day. When it is omitted, null is passed to
        // the service, which then decides what range to return.
        return ApiResponse.success(hisService.getUltrasound(date));
    }

    /**
     * 获取单个药品库存
     */
    @GetMapping("/getMedRep/{drugCode}")
    public ApiResponse<List<MedicineRepertoryVO>> getListByCode(@PathVariable("drugCode") String drugCode){
        logger.info("收到获取单个药品库存请求,参数为:{}",drugCode);
        List<MedicineRepertoryVO> medicineRepertoryVOS = new ArrayList<>();
        try {
            // The interface configuration for the medicine-stock data type is loaded first,
            // because both the HIS fetch and the parser need it.
            InterfaceConfig config = interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.MEDICINE_REPERTORY.getCode());
            // One raw ReportData per response from HIS for this drug code and the configured
            // department; each carries a payload still to be parsed.
            List<ReportData> reportDataList = hisService.getMedicalRepertory(drugCode, drugDeptCode, config);
            for(ReportData response : reportDataList){
                // The parser is chosen by hospitalCode, so each hospital's payload format is
                // decoded by its own implementation, and every parsed list is appended to the
                // shared result.
                List<MedicineRepertoryVO> medicineRepertoryVOList = ApiUtils
                        .getMqDataParser(hospitalCode)
                        .parseMedicineRepertory(DataTypeEnum.MEDICINE_REPERTORY.getCode(), response.getData(), config);
                medicineRepertoryVOS.addAll(medicineRepertoryVOList);
            }
            logger.info("get medRep info success, data info:{}", medicineRepertoryVOS.size());
        }catch (Exception e){
            logger.error("get medicalRep info failed errorMsg:{}", e.getMessage());
        }
        // An empty result, whether from no stock or a swallowed error, becomes noContent; the two
        // cases look the same to the caller.
        return CollectionUtils.isEmpty(medicineRepertoryVOS) ? ApiResponse.noContent("未查询到数据") : ApiResponse.success(medicineRepertoryVOS);
    }

    /**
     * 获取检查检验指引单
     */
    @GetMapping("/inspectionGuideNote")
    public ApiResponse<List<GuideNoteVo>> getInspectionGuideNotes(@RequestParam("clinicCode") String clinicCode,
                                                                  @RequestParam("doctCode") String doctCode) {
        // A fresh 32-character UUID without hyphens tags this request; it is logged here and
        // passed to the service so the service's log lines can be matched to this one.
        String requestId = IdUtil.fastSimpleUUID();
        logger.info("收到查询检查指引单请求,就诊序号:{}, 医生编码:{}, 请求链Id:{}", clinicCode, doctCode, requestId);
        return ApiResponse.success(getService.getInspectionGuideNotes(clinicCode, doctCode, requestId));
    }

    /**
     * 获取用药指引单
     */
    @GetMapping("/drugGuideNote")
    public ApiResponse<List<GuideNoteVo>> getDrugGuideNotes(@RequestParam("clinicCode") String clinicCode,
                                                            @RequestParam("doctCode") String doctCode,
                                                            @RequestParam("recipeSeq") String recipeSeq) {
        // Same request-id scheme as the inspection notes, with the prescription charge sequence
        // added as a third lookup key.
        String requestId = IdUtil.fastSimpleUUID();
        logger.info("收到查询药品指引单请求,就诊序号:{}, 医生编码:{}, 处方收费序列号:{} 请求链Id:{}", clinicCode, doctCode, recipeSeq, requestId);
        return ApiResponse.success(getService.getDrugGuideNotes(clinicCode, doctCode, recipeSeq, requestId));
    }

    /**
     * 获取用药医嘱
     */
    @GetMapping("/getMedicaltionAdvice")
    public ApiResponse<List<MedicationAdvice>> getMedicaltionAdvice(@RequestParam("medicalcardNumber") String medicalcardNumber,
                                                                    @RequestParam(value="idCardNumber", required = false) String idCardNumber,
                                                                    @RequestParam("startTime") String startTime,
                                                                    @RequestParam("endTime") String endTime) {
        // The ID card number is optional and reaches the service as null when absent; the start
        // and end times are passed on as raw strings, with no format check here.
        String requestId = IdUtil.fastSimpleUUID();
        logger.info("收到查询用药医嘱请求,就诊卡号:{}, 证件号:{}, 开始时间:{},结束时间:{}, 请求链ID:{}", medicalcardNumber,
                idCardNumber, startTime, endTime, requestId);
        return ApiResponse.success(getService.getMedicaltionAdvice(medicalcardNumber, idCardNumber, startTime, endTime, requestId));
    }

    /**
     * 获取检查医嘱
     */
    @GetMapping("/getMecialAdviceCheck")
    public ApiResponse<List<MedicalAdviceCheck>> getMecialAdviceCheck(@RequestParam("medicalcardNumber") String medicalcardNumber,
                                                                    @RequestParam(value="idCardNumber", required = false) String idCardNumber,
                                                                    @RequestParam("startTime") String startTime,
                                                                    @RequestParam("endTime") String endTime) {
        // Same parameters and request-id tagging as the medication-advice query, but routed to the
        // check-order lookup.
        String requestId = IdUtil.fastSimpleUUID();
        logger.info("收到查询检查医嘱请求,就诊卡号:{}, 证件号:{} 开始时间:{},结束时间:{},请求链ID:{}", medicalcardNumber, idCardNumber,
                startTime, endTime, requestId);
        return ApiResponse.success(getService.getMecialAdviceCheck(medicalcardNumber, idCardNumber, startTime,
                endTime, requestId));
    }

    /**
     * The handler is void, so the caller gets an empty 200 response unless getPayInfo throws; the
     * call takes no input, so what it retries is decided inside the service.
     */
    @GetMapping("/retryOutPa")
    public void tes(){
        getService.getPayInfo();
    }


    @GetMapping("/reportTypeItem")
    public ApiResponse<List<ReportTypeItemResponse>> getReportTypeItem() {
        // Pass-through: whatever the service returns, including an empty list, is wrapped as
        // success.
        return ApiResponse.success(hisService.getReportTypeItem());
    }

    @GetMapping("/metGmDrug")
    public ApiResponse<List<MetGmDrugResponse>> getMetGmDrug(@RequestParam("medicalCardNumber") String medicalCardNumber) {
        // Same pass-through rule, keyed by medical card number.
        return ApiResponse.success(hisService.getMetGmDrug(medicalCardNumber));
    }

    @GetMapping("/diagnosis")
    public ApiResponse<List<DiagnosisQuery>> getDiagnosisQueryByIdCard(@RequestParam("idCardNumber") String idCardNumber){
        // Diagnosis records by ID card number, returned as success even when none exist.
        return ApiResponse.success(getService.getDiagnosisQuery(idCardNumber));
    }

    @GetMapping("/trialRecord/ivf-et")
    public ApiResponse<TrialRecord> getTrialRecord(@RequestParam("medicalCardNumber") String medicalCardNumber){
        // A null record, when no trial data exists, is still wrapped as success, so callers must
        // check the payload themselves.
        TrialRecord trialRecord = getService.getTrialRecord(medicalCardNumber);
        return ApiResponse.success(trialRecord);
    }

    /**
     * First of three overloads named getMsgInfo. Java tells them apart by parameter type, and each
     * has its own URL mapping.
     */
    @PostMapping("/getPublicMsg")
    public ApiResponse<SendTemplateMsgRsp> getMsgInfo(@RequestBody AlipayWechatPayDTO dto) {
        return ApiResponse.success(getService.getRsp(dto));
    }

    @GetMapping("/getBasicInfo")
    public ApiResponse<PatientInfoVO> getBasicInfo(@RequestParam("cardNo") String cardNo,
                                                   @RequestParam("cardTypeId") String cardTypeId){
        // The returned object must be non-null since its name is read directly; a blank patient
        // name is the service's signal that no patient matched, and it becomes noContent.
        PatientInfoVO info = getService.getPatientInfo(cardNo, cardTypeId);
        return (StringUtils.isBlank(info.getPatientName())) ? ApiResponse.noContent("未查询到该患者数据") : ApiResponse.success(info);
    }

    @GetMapping("/getPatientInfo")
    public ApiResponse<PatientInfoVo> getPatient(@RequestParam("cardNo") String cardNo,
                                                 @RequestParam("cardType") String cardType) {
        PatientInfoVo patient = getService.getPatient(cardNo, cardType);
        // A blank card ID marks a failed lookup, and the service then puts the reason in the VO's
        // message field, which becomes the error text.
        if (StringUtils.isBlank(patient.getCardID())) {
            return ApiResponse.failed(patient.getMessage());
        }
        return ApiResponse.success(patient);
    }

    @GetMapping("/getOrderInfo")
    public ApiResponse<List<OrderBillStatusVo>> getOrderInfo(@RequestParam("serialNum") String serialNum,
                                                             @RequestParam("orderIds") String orderIds) {
        logger.info("查询医嘱缴费状态^serialNum:{},orderId:{}",serialNum,orderIds);
        // The list must be non-null because its size is read directly.
        List<OrderBillStatusVo> orderStatus = getService.getOrderStatus(serialNum, orderIds);

        // Only the first entry is checked. An empty list or a first entry without an order id
        // fails, so a list whose first entry is valid succeeds even if later entries lack ids.
        if (orderStatus.size() == 0 || orderStatus.get(0).getOrdId() == null){
            String message = "查询失败";
            try {
                // For an empty list, get(0) throws, the catch keeps the default "查询失败", and that
                // text is returned; for a first entry without an id, its own message, possibly
                // null, replaces the default.
                message = orderStatus.get(0).getMessage();
            }catch (Exception e){
                logger.error("查询医嘱缴费状态报错^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            }
            logger.error("查询医嘱缴费状态失败^err:{}",message);
            return ApiResponse.failed(message);
        } else {
            return ApiResponse.success(orderStatus);
        }
    }

    @PostMapping("/takeOrderMedical")
    public ApiResponse<OrderBillStatusVo> getMsgInfo(@Valid @RequestBody TakeOrderDto dto) {
        OrderBillStatusVo data = getService.takeOrder(dto);
        // An empty order id on the returned VO means the order was not taken, and the VO's message
        // becomes the error text.
        if (StringUtils.isEmpty(data.getOrdId())){
            return ApiResponse.failed(data.getMessage());
        }else {
            return ApiResponse.success(data);
        }
    }

    @PostMapping("/deleteOrderMedical")
    public ApiResponse<OrderBillStatusVo> getMsgInfo(@Valid @RequestBody DeleteOrderDto dto) {
        OrderBillStatusVo data = getService.deleteOrder(dto);
        // Success is decided by an exact match on the message text, full-width exclamation mark
        // included; any other message, or null, is reported as a failure carrying that message.
        if (!"删除医嘱成功！".equals(data.getMessage())){
            return ApiResponse.failed(data.getMessage());
        }else {
            return ApiResponse.success(data);
        }
    }

    @PostMapping("/prescriptionPush")
    public ApiResponse<PrescriptionResponse> prescriptionPush(@RequestBody PrescriptionInfo prescriptionInfo) {
        // Pass-through: the prescription response is wrapped as success whatever its content, so
        // any HIS-side status must be read from the payload.
        return ApiResponse.success(hisService.pushPrescription(prescriptionInfo));
    }

    @GetMapping("/invalidPrescription")
    public ApiResponse<PrescriptionResponse> cancelPrescription(@RequestParam("id") String id) {
        // Cancellation is a GET keyed by prescription id; like the push, the response is always
        // wrapped as success.
        return ApiResponse.success(hisService.cancelPrescription(id));
    }

    @PostMapping("/cloudPharmacyDrugRepertory")
    public ApiResponse<List<CloudPharmacyDrugRepertory>> cloudPharmacyDrugRepertory(@RequestBody CloudPharmacyDrugRepertoryReq param) {
        // The request body supplies the drug local codes and a get-all flag, and both go to the
        // service unchanged.
        return ApiResponse.success(getService.cloudPharmacyDrugRepertory(param.getDrugLocalCodes(), param.getIsGetAll()));
    }

    @GetMapping("/cloudPharmacyDrug")
    public ApiResponse<List<CloudPharmacyDrug>> cloudPharmacyDrug() {
        return ApiResponse.success(getService.cloudPharmacyDrug());
    }

    @SysLog("获取指定时间范围内所有患者的医嘱信息")
    @GetMapping("/medicalAdviceByTimeFrame")
    public ApiResponse<Boolean> getMedicalAdviceByTimeFrame(@RequestParam("startTime") String startTime,
                                                            @RequestParam("endTime") String endTime) {
        // The lambda captures both time strings and runs on the pool, and the method returns at
        // once; exceptions inside the task never reach this caller. If the pool rejects the task,
        // Spring's executor throws TaskRejectedException here instead.
        threadPoolTaskExecutor.execute(() -> getService.getMedicalAdviceByTimeFrame(startTime, endTime));
        // true only means the task was handed to the pool, not that the medical advice was
        // fetched.
        return ApiResponse.success(true);
    }

    @PostMapping("/confirm/fee")
    public ApiResponse<ChargeConfirmationResponse> saveConfirmFee(@RequestBody ChargeConfirmationReq req) {
        // Fee confirmation is created with POST and returned as success; any status of the
        // confirmation lives in the response object.
        return ApiResponse.success(getService.saveConfirmFee(req));
    }

    @PutMapping("/applyConfirm/fee")
    public ApiResponse<ChargeConfirmationResponse> applyConfirmFee(@RequestBody RefundApplicationReq req) {
        // The refund application is sent with PUT, and its confirmation response is wrapped the
        // same way as the save call.
        return ApiResponse.success(getService.applyConfirmFee(req));
    }

    /**
     * The URL name differs from the method name: this overload returns patient base info built
     * from the posted query.
     */
    @PostMapping("/getJSBaseInfo")
    public ApiResponse<PatientInfoVO> cloudPharmacyDrug(@RequestBody PatientInfoQuery req) {
        return ApiResponse.success(getService.getPatBaseInfo(req));
    }

    /**
     * Third overload of the same name, returning the medical-advice list for the posted query as
     * success even when empty.
     */
    @PostMapping("/getJSMedicalAdvice")
    public ApiResponse<List<MedicationAdviceVO>> cloudPharmacyDrug(@RequestBody MedicalInfoQuery req) {
        return ApiResponse.success(getService.getMedicalList(req));
    }

}
