/*
 * Declares the calls made to the face-recognition vendor: a device request and a
 * person-verification request, each answered with the vendor's FaceVerificationResponse.
 */
package com.df.sic.task.third.ccrm.service.face;

import com.df.sic.task.third.ccrm.domain.entity.faceVerification.DeviceDTO;
import com.df.sic.task.third.ccrm.domain.entity.faceVerification.FaceVerificationResponse;
import com.df.sic.task.third.ccrm.domain.entity.faceVerification.PersonVerificationDTO;

/**
 * <p>
 * 说明: 对接人脸供应商
 * </p>
 */
public interface FaceThirdService {
    FaceVerificationResponse device(DeviceDTO dto);

    FaceVerificationResponse personVerification(PersonVerificationDTO dto);
}
