/*
 * Accepts write requests aimed at the hospital information system. Most endpoints pass the
 * incoming ReqCtrlRequestQuery to ReqService.commonReqToMQ together with the DataTypeEnum code for
 * that endpoint. They answer as soon as the message is sent, not when any data comes back.
 * Prescriptions are different: they go synchronously through HisService, and its returned status
 * text decides the response. Diagnosis, surgery and patient uploads each call a dedicated
 * ReqService method, whose boolean, or null versus non-null string, decides success or failure.
 */
package com.df.sic.task.third.ccrm.controller.v3;

import com.df.sic.common.util.StringUtils;
import com.df.sic.common.web.annotation.SysLog;
import com.df.sic.task.third.ccrm.domain.entity.dfsic.SurgeryInfo;
import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.sic.task.third.ccrm.service.v3.ReqService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;
import com.df.spi.hospital.domain.common.query.DiagnosisQuery;
import com.df.spi.hospital.domain.common.query.ReqCtrlRequestQuery;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PrescriptionVO;
import com.df.spi.hospital.enums.DataTypeEnum;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description his写接口
 */
@RestController
@RequestMapping("/v3/req")
public class ReqController {
    private static final Logger logger = LoggerFactory.getLogger(ReqController.class);

    @Autowired
    private ReqService reqService;

    /**
     * Configured hospital code. hisMedicalRecordRequest compares it with one fixed value to decide
     * whether to queue anything.
     */
    @Value("${hospital.code}")
    protected String hospitalCode;

    @Autowired
    private HisService hisService;

    /**
     * @Description: 病人基本信息请求
     */
    @SysLog("基本信息请求")
    @PostMapping("/hisBase")
    public ApiResponse<String> hisBaseRequest(@Valid @RequestBody ReqCtrlRequestQuery query) {
        // In this and the other queueing handlers that catch exceptions, only the exception
        // message is logged, without a stack trace. The caller gets a generic failure text rather
        // than the exception details.
        try {
            reqService.commonReqToMQ(query, DataTypeEnum.HIS_BASE.getCode());
            return ApiResponse.success("Request请求已发送给ReqQueue");
        } catch (Exception e) {
            logger.error("hisBaseRequest 发送消息失败，错误信息：{}", e.getMessage());
            return ApiResponse.failed("Request请求发送给ReqQueue失败");
        }
    }


    /**
     * @Description: 主诉现病史请求
     */
    @SysLog("主诉现病史请求")
    @PostMapping("/hisMedicalRecord")
    public ApiResponse<String> hisMedicalRecordRequest(@Valid @RequestBody ReqCtrlRequestQuery query) {
        // When the configured code is 100055, nothing is queued, yet the caller receives the same
        // success text as a real send. The response alone cannot tell the two cases apart.
        try {
            // 该医院编码不发送请求，直接返回成功
            if (hospitalCode.equals("100055")) {
                return ApiResponse.success("Request请求已发送给ReqQueue");

            }
            reqService.commonReqToMQ(query, DataTypeEnum.HIS_MEDICAL_RECORD.getCode());
            return ApiResponse.success("Request请求已发送给ReqQueue");
        } catch (Exception e) {
            logger.error("hisMedicalRecordRequest 发送消息失败，错误信息：{}", e.getMessage());
            return ApiResponse.failed("Request请求发送给ReqQueue失败");
        }
    }


    /**
     * @Description: 挂号信息请求
     */
    @SysLog("挂号信息请求")
    @PostMapping("/hisRegister")
    public ApiResponse<String> hisRegisterRequest(@RequestBody ReqCtrlRequestQuery query) {
        // This endpoint and /medicine take the body without @Valid, so the query's constraint
        // annotations are not enforced before queueing, unlike the neighbouring endpoints.
        try {
            reqService.commonReqToMQ(query, DataTypeEnum.HIS_REGISTER.getCode());
            return ApiResponse.success("Request请求已发送给ReqQueue");
        } catch (Exception e) {
            logger.error("hisRegisterRequest 发送消息失败，错误信息：{}", e.getMessage());
            return ApiResponse.failed("Request请求发送给ReqQueue失败");
        }
    }

    /**
     * @Description: 处方开立请求
     */
    @SysLog("处方开立请求")
    @PostMapping("/hisPrescription")
    public ApiResponse<String> hisPrescriptionRequest(@Valid @RequestBody PrescriptionVO vo) {
        // msg starts as the generic failure text. If the service throws, the caught exception
        // leaves msg unchanged, and the final return sends that text as the failure.
        String msg = "请求失败";
        try {
            msg = hisService.hisPrescriptionRequest(vo);
            logger.debug("开立医嘱请求返回信息^msg:{}", msg);
            // Only the exact reply "0" counts as success. An empty reply gives the generic
            // failure. Any other text falls through to the final return as the failure message, so
            // a reply of "busy" becomes failed("busy").
            if (StringUtils.isEmpty(msg)) {
                return ApiResponse.failed("请求失败");
            } else if ("0".equals(msg)) {
                return ApiResponse.success("请求成功");
            }
        } catch (Exception e) {
            logger.error("hisPrescriptionRequest 发送消息失败，错误信息：{}", e.getMessage());
        }

        return ApiResponse.failed(msg);
    }

    /**
     * @Description: 用药医嘱请求
     */
    @SysLog("用药医嘱请求")
    @PostMapping("/hisMedicationAdvice")
    public ApiResponse<String> hisMedicationAdviceRequest(@Valid @RequestBody ReqCtrlRequestQuery query) {
        try {
            reqService.commonReqToMQ(query, DataTypeEnum.HIS_MEDICATION_ADVICE.getCode());
            return ApiResponse.success("Request请求已发送给ReqQueue");
        } catch (Exception e) {
            logger.error("hisMedicationAdviceRequest 发送消息失败，错误信息：{}", e.getMessage());
            return ApiResponse.failed("Request请求发送给ReqQueue失败");
        }
    }

    /**
     * @Description: 检查医嘱请求
     */
    @SysLog("检查医嘱请求")
    @PostMapping("/hisMedicalExamination")
    public ApiResponse<String> hisMedicalExaminationRequest(@Valid @RequestBody ReqCtrlRequestQuery query) {
        try {
            reqService.commonReqToMQ(query, DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode());
            return ApiResponse.success("Request请求已发送给ReqQueue");
        } catch (Exception e) {
            logger.error("hisMedicalExaminationRequest 发送消息失败，错误信息：{}", e.getMessage());
            return ApiResponse.failed("Request请求发送给ReqQueue失败");
        }
    }

    /**
     * @Description 药品请求
     */
    @SysLog("药品请求")
    @PostMapping("/medicine")
    public ApiResponse<String> hisMedicineRequest(@RequestBody ReqCtrlRequestQuery query) {
        try {
            reqService.commonReqToMQ(query, DataTypeEnum.MEDICINE.getCode());
            return ApiResponse.success("Request请求已发送给ReqQueue");
        } catch (Exception e) {
            logger.error("hisMedicineRequest 发送消息失败，错误信息：{}", e.getMessage());
            return ApiResponse.failed("Request请求发送给ReqQueue失败");
        }
    }

    /**
     * @Description: LIS请求
     */
    @SysLog("LIS请求")
    @PostMapping("/lis")
    public ApiResponse<String> lis(@Valid @RequestBody ReqCtrlRequestQuery query) {
        // There is no try/catch here, so an exception from commonReqToMQ propagates out of the
        // handler instead of becoming a failed response. The /pacs handler below behaves the same
        // way.
        reqService.commonReqToMQ(query, DataTypeEnum.LIS.getCode());
        return ApiResponse.success("Request请求已发送给ReqQueue");
    }

    /**
     * @Description: PACS请求
     */
    @SysLog("PACS请求")
    @PostMapping("/pacs")
    public ApiResponse<String> pacs(@Valid @RequestBody ReqCtrlRequestQuery query) {
        reqService.commonReqToMQ(query, DataTypeEnum.PACS.getCode());
        return ApiResponse.success("Request请求已发送给ReqQueue");
    }

    /**
     * @description:诊断推送
     * @param param 诊断信息
     * @return com.df.spi.hospital.api.common.domain.common.ApiResponse<java.lang.String>
     */
    @SysLog("诊断推送")
    @PostMapping("/diagnosis/receive")
    public ApiResponse<String> receive(@RequestBody DiagnosisQuery param){
        logger.info("收到SIVF推送诊断请求,入参:{}",param);
        // The boolean from diagnosisReceive alone picks the response; exceptions from it are not
        // caught here.
        return reqService.diagnosisReceive(param) ? ApiResponse.success("发送成功") : ApiResponse.failed("发送失败!");
    }

    /**
     * @Description:手术信息记录
     * @param info 手术信息
     * @return 手术编号，失败时返回失败响应
     */
    @PostMapping("/surgical/records")
    public ApiResponse<String> surgicalRecords(@RequestBody SurgeryInfo info){
        // A null surgery number means failure. Any other value is returned unchanged as the
        // response data.
        String surgeryNo = reqService.surgicalRecords(info);
        return surgeryNo == null ? ApiResponse.failed("失败") :ApiResponse.success(surgeryNo);
    }

    /**
     * @Description:上传患者信息
     * @param info 患者信息
     * @return 服务返回的结果，失败时返回失败响应
     */
    @PostMapping("/upload/patient")
    public ApiResponse<String> uploadPatientInfo(@RequestBody PatientInfoVO info){
        // The variable is named surgeryNo but holds the upload result. As above, null means
        // failure and anything else is returned as success data.
        String surgeryNo = reqService.uploadPatientInfo(info);
        return surgeryNo == null ? ApiResponse.failed("失败") : ApiResponse.success(surgeryNo);
    }
}
