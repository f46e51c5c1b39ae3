/*
 * Declares the face-recognition business operations: batch saving and date-based querying of
 * patient verification records and face schedules, plus pushing a looked-up FUFCOD to an external
 * endpoint.
 */
package com.df.sic.task.third.ccrm.service.face;

import com.df.sic.task.third.ccrm.domain.entity.dto.FaceScheduleDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.VerificationDTO;
import com.df.sic.task.third.ccrm.domain.entity.req.FacePushFufCodReq;

import java.util.List;

/**
 * <p>
 * 说明:人脸识别业务
 * </p>
 */
public interface FaceService {
    Integer addParientVerificat(List<VerificationDTO> verificationDTOS);

    List<VerificationDTO> getVerificat(String verificateDate, String idCard);

    Integer addFaceSchedule(List<FaceScheduleDTO> faceScheduleDTOS);

    List<FaceScheduleDTO> getFaceSchedule(String scheduleDate);

    /**
     * Returns a status text describing the outcome instead of a flag or exception.
     */
    String pushFufCod(FacePushFufCodReq req);
}
