/*
 * Fronts an electronic-signature platform, passing each request to SignatureService and turning
 * the result into an ApiResponse. A flow is created either from an uploaded multipart file or from
 * a JSON SignRequest. Flows are then read or started by a flowId path variable. For create and
 * start, SignatureResponse.isSuccess decides the outcome: success returns the whole response as
 * data, and failure returns only its message. For reading a flow, a null result is the failure
 * case.
 */
package com.df.sic.task.third.ccrm.controller.hosp;

import com.df.sic.task.third.ccrm.domain.entity.hosp.SignFlowFileDTO;
import com.df.sic.task.third.ccrm.domain.entity.hosp.SignRequest;
import com.df.sic.task.third.ccrm.domain.entity.hosp.SignatureResponse;
import com.df.sic.task.third.ccrm.domain.entity.hosp.StartSignFlowDTO;
import com.df.sic.task.third.ccrm.service.hosp.SignatureService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 电子签名平台
 */
@RestController
@RequestMapping("/signature")
public class SignatureController {
	private static final Logger log = LoggerFactory.getLogger(SignatureController.class);
    @Autowired
    private SignatureService signatureService;

    /**
     * 创建签名流程并返回附件ID
     *
     * @param fileThirdPartyId 第三方附件的ID
     * @param signContentType 签名内容类型
     * @return ApiResponse
     */
    @PostMapping("/signFiles")
    public ApiResponse signFiles(@RequestPart("file") MultipartFile file,
                                 @RequestPart(value = "fileThirdPartyId", required = false) String fileThirdPartyId,
                                 @RequestPart(value = "signContentType", required = false) String signContentType) {
        // The two text parts are optional, so either may reach the service as null.
        SignatureResponse signflows = signatureService.signFiles(file, fileThirdPartyId, signContentType);
        // The service must return a non-null SignatureResponse, because isSuccess is called on it
        // directly.
        return signflows.isSuccess() ? ApiResponse.success(signflows) : ApiResponse.failed(signflows.getMessage());
    }
    /**
     * 创建签名流程
     *
     * @return ApiResponse
     */
    @PostMapping("/signflows")
    public ApiResponse signflows(@RequestBody SignRequest request) {
        SignatureResponse signflows = signatureService.signflows(request);
        // This uses the same success/failure mapping as signFiles, with the request body in place
        // of a file.
        return signflows.isSuccess() ? ApiResponse.success(signflows) : ApiResponse.failed(signflows.getMessage());
    }

    /**
     * 获取签名文件流程信息
     *
     * @return ApiResponse
     */
    @GetMapping("/signflows/{flowId}")
    public ApiResponse<SignFlowFileDTO> getSignflows(@PathVariable(value = "flowId") String flowId) {
        SignFlowFileDTO signflows = signatureService.getSignflows(flowId);
        // A null result from the service yields a failure with no message.
        return signflows != null ? ApiResponse.success(signflows) : ApiResponse.failed();
    }
    
    /**
     * 开始流程
     *
     * @return ApiResponse
     */
    @PostMapping("/start/signflows/{flowId}")
    public ApiResponse startSignflows(@PathVariable(value = "flowId") String flowId, @RequestBody StartSignFlowDTO request) {
        // The path's flowId and the body are passed to the service separately; the body is not
        // checked here.
        SignatureResponse signflows = signatureService.startSignflows(flowId, request);
        return signflows.isSuccess() ? ApiResponse.success(signflows) : ApiResponse.failed(signflows.getMessage());
    }
}
