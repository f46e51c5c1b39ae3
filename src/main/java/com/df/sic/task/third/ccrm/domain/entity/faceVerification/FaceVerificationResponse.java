/*
 * Lombok holder for the face platform's reply: status code, message and request serial.
 */
package com.df.sic.task.third.ccrm.domain.entity.faceVerification;

import lombok.Data;

/**
 * 人脸平台接口返回
 */
@Data
public class FaceVerificationResponse {

    /** 200 为成功 */
    private int code;

    private String msg;

    /** 平台返回的请求流水号 */
    private String requestId;
}
