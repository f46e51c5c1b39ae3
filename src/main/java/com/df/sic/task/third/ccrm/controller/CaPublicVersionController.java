/*
 * REST endpoints under /caPublicVersion for another CA flow: authorizing automatic signing and
 * reading that result, auto-signing, stamp images, file e-signatures, and uploading medical
 * records. Every handler passes a new fastSimpleUUID request ID with its input to
 * CaPublicVersionService. Most handlers wrap the result as success unconditionally. The
 * file-signature and upload handlers instead check the response's success flag and return a failed
 * response carrying its message.
 */
package com.df.sic.task.third.ccrm.controller;

import cn.hutool.core.util.IdUtil;

import com.df.sic.common.web.annotation.SysLog;
import com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa.EnableAutoSignatureEmpoweReq;
import com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa.FileSignatureReq;
import com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa.GetStampImageReq;
import com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa.SignatureAutoReq;
import com.df.sic.task.third.ccrm.service.CaPublicVersionService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;
import com.df.spi.hospital.domain.ca.common.AutoSignatureEmpowerResp;
import com.df.spi.hospital.domain.ca.common.AutoSignatureVo;
import com.df.spi.hospital.domain.ca.common.EnableAutoSignatureEmpowerVo;
import com.df.spi.hospital.domain.ca.common.SignatureResp;
import com.df.spi.hospital.domain.ca.common.StampImageVo;
import com.df.spi.hospital.domain.ca.common.UploaderReportVo;
import com.df.spi.hospital.domain.ca.common.UploaderResp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/caPublicVersion")
public class CaPublicVersionController {

    @Autowired
    private CaPublicVersionService caPublicVersionService;

    /**
     * MethodName：enableAutoSignature
     * Description：CA开启自动签名
     * Param：@param param
     */
    @SysLog("CA开启自动签名")
    @PostMapping("enableAutoSignatureEmpower")
    public ApiResponse<EnableAutoSignatureEmpowerVo> enableAutoSignature(@RequestBody(required = false) EnableAutoSignatureEmpoweReq param) {
        // The body is optional and unvalidated, so param may reach the service as null.
        return ApiResponse.success(caPublicVersionService.enableAutoSignature(IdUtil.fastSimpleUUID(), param));
    }

    /**
     * MethodName：getAutosignatureEmpowerResp
     * Description：获取自动签名授权结果
     * Param：@param signDataId
     */
    @SysLog("获取自动签名授权结果")
    @GetMapping("getAutosignatureEmpowerResp")
    public ApiResponse<AutoSignatureEmpowerResp> getAutosignatureEmpowerResp(@RequestParam("signDataId") String signDataId) {
        // signDataId is required and is read from the query string.
        return ApiResponse.success(caPublicVersionService.getAutosignatureEmpowerResp(IdUtil.fastSimpleUUID(), signDataId));
    }

    /**
     * MethodName：autoSignature
     * Description：CA自动签名
     * Param：@param param
     */
    @SysLog("CA自动签名")
    @PostMapping("/autoSignature")
    public ApiResponse<AutoSignatureVo> autoSignature(@RequestBody @Validated SignatureAutoReq param) {
        // Only this endpoint and none of the others here validates its body with @Validated.
        return ApiResponse.success(caPublicVersionService.autoSignature(IdUtil.fastSimpleUUID(), param));
    }


    /**
     * MethodName：getStampImage
     * Description：CA获取印章图像
     * Param：@param param
     */
    @SysLog("CA获取印章图像")
    @PostMapping("/getStampImage")
    public ApiResponse<StampImageVo> getStampImage(@RequestBody GetStampImageReq param) {
        // The request body is passed on without validation.
        return ApiResponse.success(caPublicVersionService.getStampImage(IdUtil.fastSimpleUUID(), param));
    }

    /**
     * 查询文件电子签结果
     *
     * @param signDataId
     * @return
     */
    @SysLog("ca查询文件电子签结果")
    @PostMapping("/getFileSignature")
    public ApiResponse<AutoSignatureVo> queryPatientSignResult(@RequestParam("signDataId") String signDataId) {
        // Although this is a POST, signDataId is read as a request parameter, from the query or
        // form data, not from the body.
        return ApiResponse.success(caPublicVersionService.queryPatientSignResult(IdUtil.fastSimpleUUID(), signDataId));
    }

    @SysLog("ca文件电子签")
    @PostMapping("/fileSignature")
    public ApiResponse<SignatureResp> fileElectronicSignature(@RequestBody FileSignatureReq param) {
        SignatureResp resp = caPublicVersionService.fileElectronicSignature(IdUtil.fastSimpleUUID(), param);
        // This counts as success only when resp is non-null and getSuccess() is Boolean.TRUE. For
        // example, a response with success null falls through to failed(resp.getMsg()), and a null
        // resp gives failed(null).
        return resp!=null && resp.getSuccess()!=null && resp.getSuccess() ?  ApiResponse.success(resp) : ApiResponse.failed(resp != null ? resp.getMsg() : null) ;
    }



    /**
     * 推送档案接口
     */
    @PostMapping("/uploader/medical")
    public ApiResponse<UploaderResp> uploadMedicalRecord(@RequestBody UploaderReportVo archiveDTO) {
        UploaderResp resp = caPublicVersionService.uploadMedicalRecord(IdUtil.fastSimpleUUID(),archiveDTO);
        // This uses the same success check as fileSignature, but the failure message comes from
        // getMessage() instead of getMsg().
        return resp!=null && resp.getSuccess()!=null && resp.getSuccess() ?  ApiResponse.success(resp) : ApiResponse.failed(resp != null ? resp.getMessage() : null) ;
    }
}
