/*
 * Takes in face-verification data pushed from outside and serves it back to callers. The two
 * receive endpoints reject a missing or empty list with 400 and otherwise store it through
 * FaceService, reporting the inserted count. The two get endpoints query FaceService by time, and
 * also by ID card for verifications. They answer 200 whether or not rows are found; only the
 * message changes. pushFufCod goes to FaceService, while device and personVerification go to the
 * optional FaceThirdService. Apart from the two injected services, the controller keeps no state
 * of its own.
 */
package com.df.sic.task.third.ccrm.controller.face;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.domain.entity.dto.FaceScheduleDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.VerificationDTO;
import com.df.sic.task.third.ccrm.domain.entity.faceVerification.DeviceDTO;
import com.df.sic.task.third.ccrm.domain.entity.faceVerification.FaceVerificationResponse;
import com.df.sic.task.third.ccrm.domain.entity.faceVerification.PersonVerificationDTO;
import com.df.sic.task.third.ccrm.domain.entity.req.FacePushFufCodReq;
import com.df.sic.task.third.ccrm.domain.entity.req.FaceReceiveVerificatReq;
import com.df.sic.task.third.ccrm.domain.entity.req.FaceScheduleReq;
import com.df.sic.task.third.ccrm.service.face.FaceService;
import com.df.sic.task.third.ccrm.service.face.FaceThirdService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 人脸验证
 */

@RestController
@RequestMapping("face")
public class FaceController {
    private static final Logger logger = LoggerFactory.getLogger(FaceController.class);
    @Resource
    private FaceService faceService;

    /**
     * This field stays null when no FaceThirdService bean is registered. The device and
     * personVerification endpoints dereference it without a check, so they need that bean to be
     * present.
     */
    @Autowired(required = false)
    private FaceThirdService faceThirdService;

    /**
     * 接收验证信息
     */
    @PostMapping("receive/verification")
    public ApiResponse<Integer> savaVerificat(@RequestBody FaceReceiveVerificatReq req){
        logger.info("开始进入人脸推送的患者验证信息接口，入参:{}",JSON.toJSONString(req));
        // CollectionUtils.isEmpty treats a null list and an empty list alike, so either one
        // returns 400 before the service is called.
        if (CollectionUtils.isEmpty(req.getVerificationList())){
            // The data is 0 to signal that nothing was inserted.
            return new ApiResponse(400L,"患者验证信息为空,请检查入参！",0);
        }
        Integer msg = faceService.addParientVerificat(req.getVerificationList());
        // The message embeds the count returned by the service; for example, 3 stored rows produce
        // "...成功插入3条数据".
        return new ApiResponse(200L,"患者验证信息添加成功,成功插入"+msg+"条数据",msg);
    }

    /**
     * 查询验证信息
     */
    @GetMapping("get/verification")
    public ApiResponse<List<VerificationDTO>> getVerificat(String verificateTime,String idCard){
        logger.info("开始进入大屏获取患者验证信息接口入参:verificateTime{},idCard{}",verificateTime,idCard);
        List<VerificationDTO> verificats = faceService.getVerificat(verificateTime, idCard);
        // An empty or null result is still a 200 response. Only the message differs, and the list
        // is returned as it came.
        if(CollectionUtils.isEmpty(verificats)){
            return new ApiResponse<List<VerificationDTO>>(200L,"未获取到患者验证信息！",verificats);
        }
        return ApiResponse.success(verificats);
    }

    /**
     * 接收人脸日程表
     */
    @PostMapping("receive/faceSchedule")
    public ApiResponse<Integer> getFaceSchedule(@RequestBody FaceScheduleReq req){
        logger.info("开始进入人脸推送的日程表信息接口，入参:{}",JSON.toJSONString(req));
        // Like receive/verification, a null or empty schedule list gets 400 and is not stored.
        if (CollectionUtils.isEmpty(req.getFaceScheduleList())){
            return new ApiResponse(400L,"人脸日程表信息为空,请检查入参！",0);
        }
        Integer msg = faceService.addFaceSchedule(req.getFaceScheduleList());
        // The count in the message comes from addFaceSchedule's return value.
        return new ApiResponse(200L,"人脸日程表信息添加成功,成功插入"+msg+"条数据",msg);
    }

    /**
     * 查询人脸日程表信息
     */
    @GetMapping("get/faceSchedule")
    public ApiResponse<List<FaceScheduleDTO>> getFaceSchedule(String faceScheduleTime){
        logger.info("开始进入大屏获取人脸日程表信息接口入参:faceScheduleTime{}",faceScheduleTime);
        List<FaceScheduleDTO> faceScheduleDTOS = faceService.getFaceSchedule(faceScheduleTime);
        if(CollectionUtils.isEmpty(faceScheduleDTOS)){
            return new ApiResponse<List<FaceScheduleDTO>>(200L,"未获取到人脸日程表信息！",faceScheduleDTOS);
        }
        return ApiResponse.success(faceScheduleDTOS);
    }


    /**
     * FUFCOD推送
     */
    @PostMapping("pushFufCod")
    public ApiResponse<String> pushFufCod(@RequestBody FacePushFufCodReq req){
        // This is logged at debug level, unlike the info-level logs above, so it only appears when
        // debug logging is on.
        logger.debug("开始进入示例机构FUFCOD信息接口，入参:{}",JSON.toJSONString(req));
        String msg = faceService.pushFufCod(req);
        // The response is always 200 "推送成功" whatever the service's message says; only an exception
        // changes the outcome.
        return new ApiResponse<String>(200L,"推送成功",msg);
    }

    /**
     * 人脸设备信息管理接口
     */
    @PostMapping("/device")
    public ApiResponse<FaceVerificationResponse> device(@RequestBody DeviceDTO dto) {
        logger.debug("开始进入人脸设备信息管理接口，入参:{}", JSON.toJSONString(dto));
        return new ApiResponse<>(200L,"请求成功",faceThirdService.device(dto));
    }

    /**
     * 人脸核验结果上传接口
     */
    @PostMapping("/personVerification")
    public ApiResponse<FaceVerificationResponse> personVerification(@RequestBody PersonVerificationDTO dto) {
        // Only the card number is logged here, not the whole DTO.
        logger.debug("开始进入人脸核验结果上传接口，cardNo:{}", dto.getCardNo());
        return new ApiResponse<>(200L,"请求成功",faceThirdService.personVerification(dto));
    }
}
