/*
 * Receives reproduction-check requests, logs each request body as JSON, passes it to
 * ReproductionCheckService and wraps the result in an ApiResponse. The two list endpoints always
 * answer 200 with whatever the service returns. The two update endpoints turn the service's status
 * string into the response code: "0" gives 200 "success", and any other value gives 500 "fail".
 * The controller holds no state besides the injected service, so the endpoints can be called in
 * any order.
 */
package com.df.sic.task.third.ccrm.controller.ReproductionCheck;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck.HaiNanCoupleVo;
import com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck.HaiNanDTO;
import com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck.ResultVo;
import com.df.sic.task.third.ccrm.service.reproductionCheck.ReproductionCheckService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 生殖核验
 */
@RestController
@RequestMapping(value = "/reproductionCheck")
public class ReproductionCheckController {
    private static final Logger logger = LoggerFactory.getLogger(ReproductionCheckController.class);
    @Autowired
    private ReproductionCheckService reproductionCheckService;

    /**
     * 获取待核验人员信息
     */
    @PostMapping(value = "/getDocInfoList")
    public ApiResponse<List<HaiNanCoupleVo>> getDocInfoList(@RequestBody HaiNanDTO haiNanDTO){
        logger.info("获取生殖核验受验人员信息接口入参：{}", JSON.toJSONString(haiNanDTO));
        // The service's list is passed through unchanged, with code 200 and an empty message, even
        // when the list is empty or null.
        return new ApiResponse<>(200L,"",reproductionCheckService.getDocInfoList(haiNanDTO));
    }

    /**
     * 核验结果推送
     */
    @PostMapping(value = "/updateCheckResult")
    public ApiResponse<ResultVo> updateCheckResult(@RequestBody HaiNanDTO haiNanDTO){
        logger.info("接收第三方推送的生殖核验结果: {}", JSON.toJSONString(haiNanDTO));
        // A null ResultVo would throw on the next line, so the service must always return an
        // object.
        ResultVo resultVo = reproductionCheckService.updateCheckResult(haiNanDTO);
        // The literal is compared first, so a null status does not throw and takes the 500 branch.
        if("0".equals(resultVo.getStatus())){
            return new ApiResponse<ResultVo>(200L,"success",resultVo);
        }else{
            // The ResultVo is still returned on failure, so the caller sees the service's details
            // alongside the 500 code.
            return new ApiResponse<ResultVo>(500L,"fail",resultVo);
        }
    }

    /**
     * 受验人档案通知
     */
    @PostMapping(value = "/updateDocInfo")
    public ApiResponse<String> updateDocInfo(@RequestBody HaiNanCoupleVo haiNanCoupleVo){
        logger.info("受验人档案通知接口入参：{}", JSON.toJSONString(haiNanCoupleVo));
        String status = reproductionCheckService.updateDocInfo(haiNanCoupleVo);
        // This uses the same "0" convention as updateCheckResult, but the body is a fixed text
        // rather than the service's status.
        if("0".equals(status)){
            return new ApiResponse<String>(200L,"success","已处理");
        }else{
            return new ApiResponse<String>(500L,"fail","未处理");
        }
    }


    /**
     * 获取受验人核验记录
     */
    @PostMapping(value = "/getCheckList")
    public ApiResponse<List<HaiNanDTO>> getCheckList(@RequestBody HaiNanCoupleVo haiNanCoupleVo){
        logger.info("获取受验人核验记录接口入参：{}", JSON.toJSONString(haiNanCoupleVo));
        // As in getDocInfoList, the code is 200 whatever the list holds.
        return new ApiResponse<List<HaiNanDTO>>(200L,"success",reproductionCheckService.getCheckList(haiNanCoupleVo));
    }


}
