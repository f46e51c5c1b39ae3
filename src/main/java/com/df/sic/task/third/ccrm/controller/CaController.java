/*
 * REST endpoints under /cert/auth for CA signing: starting a signature and reading its result,
 * fetching stamp images and user info, and turning automatic signing on, off, or running it. Each
 * handler builds a new request ID with hutool's fastSimpleUUID, passes it first to the matching
 * CaService method along with the request values, and wraps the return value in
 * ApiResponse.success. POST bodies carry @Validated, so validation failures stop the request
 * before the service is called. Exceptions from CaService are not caught here and propagate to
 * Spring.
 */
package com.df.sic.task.third.ccrm.controller;

import cn.hutool.core.util.IdUtil;

import com.df.sic.common.web.annotation.SysLog;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureAutoReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureDisableAutoReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureEnableAutoReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureReq;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.CaUserInfoResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.SignatureAutoResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.SignatureEnableAutoResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.SignatureResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.SignatureResultResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.StampImage;
import com.df.sic.task.third.ccrm.service.CaService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: ca控制层
 */
@RestController
@RequestMapping("/cert/auth")
public class CaController {

    /**
     * All of the CA work is delegated to this single service.
     */
    @Autowired
    private CaService caService;

    /**
     * MethodName：initiateSignature
     * Description：CA发起签名
     * Param：@param signatureParam
     */
    @SysLog("CA发起签名")
    @PostMapping("/initiateSignature")
    public ApiResponse<SignatureResp> initiateSignature(@RequestBody @Validated SignatureReq signatureParam) {
        // Each HTTP call gets its own request ID, generated here instead of taken from the client.
        String requestId = IdUtil.fastSimpleUUID();
        return ApiResponse.success(caService.initiateSignature(requestId, signatureParam));
    }

    /**
     * MethodName：getSignatureResult
     * Description：CA获取签名结果
     * Param：@param signDataId	通过发起签名接口获取到的签名数据流水号
     */
    @SysLog("CA获取签名结果")
    @GetMapping("/getSignatureResult")
    public ApiResponse<SignatureResultResp> getSignatureResult(@RequestParam("signDataId") String signDataId,
                                                               @RequestParam(value = "isAutoSign", required = false, defaultValue = "0") String isAutoSign) {
        String requestId = IdUtil.fastSimpleUUID();
        // The result is always wrapped as success. isAutoSign is a string and becomes "0" when the
        // parameter is absent.
        return ApiResponse.success(caService.getSignatureResult(requestId, signDataId, isAutoSign));
    }

    /**
     * MethodName：getStampImageByUserId
     * Description：CA获取印章图像
     * Param：@param userId
     */
    @SysLog("CA获取印章图像")
    @GetMapping("/getStampImageByUserId")
    public ApiResponse<StampImage> getStampImageByUserId(@RequestParam("userId") String userId) {
        String requestId = IdUtil.fastSimpleUUID();
        return ApiResponse.success(caService.getStampImageByUserId(requestId, userId));
    }

    /**
     * MethodName：getCaUserInfoByJobNum
     * Description：通过唯一标识获取CA用户信息
     * Param：@param jobNumber 工号
     *        @param userId 用户 id
     */
    @SysLog("CA通过唯一标识获取CA用户信息")
    @GetMapping("/getCaUserInfoByJobNum")
    public ApiResponse<CaUserInfoResp> getCaUserInfoByJobNum(@RequestParam(value = "jobNumber", required = false) String jobNumber,
                                                             @RequestParam(value = "userId", required = false) String userId) {
        // Both parameters are optional. Either one, or both, may reach the service as null, and no
        // check is made here.
        String requestId = IdUtil.fastSimpleUUID();
        return ApiResponse.success(caService.getCaUserInfoByJobNum(requestId, jobNumber, userId));
    }


    /**
     * MethodName：getCaUserIdByIdCardNumber
     * Description：通过身份证号获取CA用户ID
     * Param：@param idCardNumber
     */
    @SysLog("CA通过身份证号获取CA用户ID")
    @GetMapping("/getCaUserIdByIdCardNumber")
    public ApiResponse<String> getCaUserIdByIdCardNumber(@RequestParam("idCardNumber") String idCardNumber) {
        // idCardNumber is required; Spring rejects the request before this line if it is missing.
        String requestId = IdUtil.fastSimpleUUID();
        return ApiResponse.success(caService.getCaUserIdByIdCardNumber(requestId, idCardNumber));
    }

    /**
     * MethodName：enableAutoSignature
     * Description：CA开启自动签名
     * Param：@param param
     */
    @SysLog("CA开启自动签名")
    @PostMapping("enableAutoSignature")
    public ApiResponse<SignatureEnableAutoResp> enableAutoSignature(@RequestBody @Validated SignatureEnableAutoReq param) {
        // The mapping has no leading slash, but Spring still joins it under /cert/auth as
        // /cert/auth/enableAutoSignature.
        String requestId = IdUtil.fastSimpleUUID();
        return ApiResponse.success(caService.enableAutoSignature(requestId, param));
    }


    /**
     * MethodName：disableAutoSignature
     * Description：CA关闭自动签名
     * Param：@param param
     */
    @SysLog("CA关闭自动签名")
    @PostMapping("disableAutoSignature")
    public ApiResponse<Boolean> disableAutoSignature(@RequestBody @Validated SignatureDisableAutoReq param) {
        // The Boolean from the service is returned inside a success response even when it is
        // false.
        String requestId = IdUtil.fastSimpleUUID();
        return ApiResponse.success(caService.disableAutoSignature(requestId, param));
    }

    /**
     * MethodName：autoSignature
     * Description：CA自动签名
     * Param：@param param
     */
    @SysLog("CA自动签名")
    @PostMapping("/autoSignature")
    public ApiResponse<SignatureAutoResp> autoSignature(@RequestBody @Validated SignatureAutoReq param) {
        String requestId = IdUtil.fastSimpleUUID();
        return ApiResponse.success(caService.autoSignature(requestId, param));
    }

}
