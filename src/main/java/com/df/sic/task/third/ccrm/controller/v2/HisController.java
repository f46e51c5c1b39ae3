/*
 * Maps v2 HTTP endpoints onto three services. Clinical queries such as records, registrations,
 * reports, medication and the 360 view go to CommonsService, electronic signature and file
 * operations go to H100020Service, and the trial record lookup goes to GetService. Each handler
 * passes its bound query object or parameters straight through and wraps the result in
 * ApiResponse, and no handler keeps state between calls. List endpoints differ on empty results:
 * three answer noContent, while the rest always answer success. Extra logic is limited to the
 * signature result-code check, attaching the upload to its request, and a generated request ID.
 */
package com.df.sic.task.third.ccrm.controller.v2;

import cn.hutool.core.util.IdUtil;

import com.df.sic.common.web.annotation.SysLog;
import com.df.sic.task.third.ccrm.domain.entity.ThawTransplantCultureList;
import com.df.sic.task.third.ccrm.domain.entity.dfsic.TrialRecord;
import com.df.sic.task.third.ccrm.service.CommonsService;
import com.df.sic.task.third.ccrm.service.ccrm.H100020Service;
import com.df.sic.task.third.ccrm.service.v3.GetService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;
import com.df.spi.hospital.api.impl.H100020.vo.DownladFileReq;
import com.df.spi.hospital.api.impl.H100020.vo.SignDataReq;
import com.df.spi.hospital.api.impl.H100020.vo.SignFileReq;
import com.df.spi.hospital.api.impl.H100020.vo.SignFileResponse;
import com.df.spi.hospital.api.impl.H100020.vo.SignResponse;
import com.df.spi.hospital.api.impl.H100020.vo.SignatureReq;
import com.df.spi.hospital.domain.common.dto.FollicleDetectionDto;
import com.df.spi.hospital.domain.common.query.ChiefComplaintQuery;
import com.df.spi.hospital.domain.common.query.CommonLisReportQuery;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.FertilityRecordVO;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.domain.common.vo.ThreeSixZeroViewVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "ccrm请求接口")
@RestController
@RequestMapping("v2")
public class HisController {

    private static final Logger log = LoggerFactory.getLogger(HisController.class);


    @Resource
    private CommonsService commonsService;

    @Autowired
    private H100020Service h100020Service;

    @Autowired
    private GetService getService;

    /**
     * 查询门诊病历详情
     */
    @GetMapping("clinic/emr")
    public ApiResponse<List<ClinicMedicRecordVO>> RecordMrInfo(ChiefComplaintQuery query) {
        // A null or empty list gives noContent instead of success. patientInfo and fertility
        // follow the same rule, while the other list endpoints wrap whatever the service returns
        // in success.
        final List<ClinicMedicRecordVO> list = commonsService.patientRecordMr(query);
        return CollectionUtils.isNotEmpty(list) ? ApiResponse.success(list) : ApiResponse.noContent();
    }

    /**
     * 查询患者挂号信息
     */
    @SysLog("获取挂号信息")
    @GetMapping("register/info")
    public ApiResponse<List<PatientRegistrationInfoVO>> registerInfo(ChiefComplaintQuery query) {
        // No empty check here, so an empty or null list is still returned as success.
        return ApiResponse.success(commonsService.registerInfo(query));
    }

    /**
     * 查询患者信息
     */
    @GetMapping("patient/info")
    public ApiResponse<List<PatientInfoVO>> patientInfo(ChiefComplaintQuery query) {
        final List<PatientInfoVO> list = commonsService.patientInfo(query);
        return CollectionUtils.isNotEmpty(list) ? ApiResponse.success(list) : ApiResponse.noContent();
    }

    /**
     * 查询辅助生育信息
     */
    @GetMapping("fertility/info")
    public ApiResponse<List<FertilityRecordVO>> fertility(ChiefComplaintQuery query) {
        final List<FertilityRecordVO> list = commonsService.fertilityInfo(query);
        return CollectionUtils.isNotEmpty(list) ? ApiResponse.success(list) : ApiResponse.noContent();
    }

    @GetMapping("/trialRecord/ivf-et")
    public ApiResponse<TrialRecord> getTrialRecord(@RequestParam("medicalCardNumber") String medicalCardNumber) {
        // The card number is a required query parameter, and the service result is returned as
        // success whatever it holds.
        TrialRecord trialRecord = getService.getTrialRecord(medicalCardNumber);
        return ApiResponse.success(trialRecord);
    }

    /**
     * 查询检验报告单
     */
    @GetMapping("lis/info")
    public ApiResponse<List<CommonLisReportVO>> lisInfo(CommonLisReportQuery query) {
        // lisInfo and pacsInfo take the same query type and return the same report VO. They differ
        // only in the service method they call.
        return ApiResponse.success(commonsService.lisInfo(query));
    }

    /**
     * 查询检查报告单
     */
    @GetMapping("pacs/info")
    public ApiResponse<List<CommonLisReportVO>> pacsInfo(CommonLisReportQuery query) {
        return ApiResponse.success(commonsService.pacsInfo(query));
    }

    /**
     * 查询医嘱用药
     */
    @SysLog("查询医嘱用药")
    @GetMapping("medicationAdvice/info")
    public ApiResponse<List<MedicationAdviceVO>> medicationAdviceInfo(ChiefComplaintQuery query) {
        // Returns success with the service list as is, with no empty check.
        return ApiResponse.success(commonsService.medicationAdviceInfo(query));
    }

    /**
     * 查询医嘱检查
     */
    @SysLog("查询医嘱检查")
    @GetMapping("medicationExamination/info")
    public ApiResponse<List<MedicalExaminationVO>> medicationExaminationInfo(ChiefComplaintQuery query) {
        // Same pattern as medicationAdviceInfo, but it calls the examination query.
        return ApiResponse.success(commonsService.medicationExaminationInfo(query));
    }

    /**
     * 查询用药信息
     */
    @GetMapping("medicine/info")
    public ApiResponse<List<MedicineVO>> medicineInfo(ChiefComplaintQuery query) {
        // Also wraps the list in success unconditionally.
        return ApiResponse.success(commonsService.medicineInfo(query));
    }

    /**
     * 电子签名数据请求，结果码为"0"时返回成功
     *
     * @param req SignDataReq
     * @return ApiResponse
     */
    @PostMapping("/sign/data")
    public ApiResponse signData(@RequestBody @Valid SignDataReq req) {
        final SignResponse response = h100020Service.signData(req);
        // Success requires a non-null response whose resultCode is exactly the string "0". Any
        // other code, or a null response, becomes a failure.
        if (response != null && "0".equals(response.getResultCode())) {
            return ApiResponse.success(response);
        }
        // The failure message is the service's resultMsg, or null when there was no response at
        // all.
        return ApiResponse.failed(response != null ? response.getResultMsg() : null);
    }

    /**
     * 患者签名
     *
     * @param req SignatureReq
     * @param file 签名文件
     * @return 文件id
     */
    @PostMapping("/receiveFile")
    @ApiOperation("患者签名")
    @io.swagger.annotations.ApiResponse(code = 2000, message = "文件id")
    public ApiResponse<String> receiveFile(@Valid SignatureReq req, @RequestParam("file") MultipartFile file) {
        // The multipart part named file is attached to the validated request before the service
        // call. SignatureReq is bound from form fields, and @Valid runs on it before the file is
        // set.
        req.setPdfFile(file);
        // The success payload is the file id string returned by the service.
        return ApiResponse.success(h100020Service.receiveFile(req));
    }

    /**
     * 文件查询接口（未签名文件列表）
     *
     * @param req SignFileReq
     * @return ApiResponse<List < SignFileResponse>>
     */
    @GetMapping("/unSignFile")
    @ApiOperation("查询未签名文件")
    public ApiResponse<List<SignFileResponse>> findUnSignFile(SignFileReq req) {
        // Unsigned and signed listings take the same SignFileReq and differ only in the service
        // method called.
        return ApiResponse.success(h100020Service.findUnSignFile(req));
    }

    /**
     * 文件查询接口（已签名文件列表）
     *
     * @param req SignFileReq
     * @return ApiResponse<List < SignFileResponse>>
     */
    @GetMapping("/signFile")
    @ApiOperation("查询已签名文件")
    public ApiResponse<List<SignFileResponse>> findSignFile(SignFileReq req) {
        // Counterpart of findUnSignFile for files that are already signed.
        return ApiResponse.success(h100020Service.findSignFile(req));
    }

    /**
     * 文件删除接口
     *
     * @param req SignFileReq
     * @return ApiResponse
     */
    @DeleteMapping("/deleteFile")
    @ApiOperation("删除文件")
    public ApiResponse deleteFile(@RequestBody SignFileReq req) {
        // The boolean outcome decides the response: true gives success with a null payload, and
        // false gives failed() with no message.
        if (h100020Service.deleteFile(req)) {
            return ApiResponse.success(null);
        }
        return ApiResponse.failed();
    }

    /**
     * 文件下载接口
     *
     * @param req DownladFileReq
     * @param response 写出文件的响应
     * @return ApiResponse
     */
    @PostMapping("/downloadFile")
    @ApiOperation("下载文件")
    public ApiResponse downloadFile(@RequestBody DownladFileReq req, HttpServletResponse response) {
        // The service writes the file to the servlet response itself, so the handler returns null
        // and adds no JSON body of its own.
        h100020Service.downloadFile(req, response);
        return null;
    }

    /**
     * 下载文件 返回文件base64编码
     *
     * @param req 下载文件入参
     * @return ApiResponse<String>
     */
    @PostMapping("/downloadBase64File")
    @ApiOperation("下载文件base64 返回文件base64编码")
    public ApiResponse<String> downloadBase64File(@RequestBody DownladFileReq req) {
        // Returns the file content as a Base64 string inside the JSON body, instead of streaming
        // it as downloadFile does.
        return ApiResponse.success(h100020Service.downloadBase64File(req));
    }

    /**
     * 360视图
     *
     * @param param 查询参数
     * @return ThreeSixZeroViewVo
     */
    @GetMapping("/get360ViewByIdentify")
    public ApiResponse<ThreeSixZeroViewVo> get360ViewByIdentify(ChiefComplaintQuery param) {
        // A fresh hyphen-free UUID from IdUtil.simpleUUID tags this request. It is logged together
        // with the input and then handed to the service with the query.
        String requestId = IdUtil.simpleUUID();
        log.info("收到获取360视图请求，请求链ID:{}, 入参：{}", requestId, param);
        return ApiResponse.success(commonsService.get360View(requestId, param));
    }

    /**
     * 卵泡检测
     *
     * @param medicalCardNumber 住院号
     * @param beginTime         开始时间
     * @param endTime           结束时间
     * @return List<FollicleDetectionDto>
     */
    @GetMapping("/getFollicleDetection")
    public ApiResponse<List<FollicleDetectionDto>> getFollicleDetection(@RequestParam("medicalCardNumber") String medicalCardNumber,
                                                                        @RequestParam("beginTime") String beginTime,
                                                                        @RequestParam("endTime") String endTime) {

        // All three parameters are required and are forwarded as strings, with no parsing or range
        // checks here.
        return ApiResponse.success(commonsService.getFollicleDetection(medicalCardNumber, beginTime, endTime));
    }

    /**
     * 按日期及可选类型查询解冻移植培养列表
     */
    @GetMapping("/get/theTransplant")
    public ApiResponse<List<ThawTransplantCultureList>> selectTransplantCultureList(@RequestParam("date") String date,
                                                                                    @RequestParam(value = "type", required = false) String type) {
        // type is optional, so the service receives null for it when the caller leaves it out.
        return ApiResponse.success(commonsService.selectTransplantCultureList(date, type));
    }

}
