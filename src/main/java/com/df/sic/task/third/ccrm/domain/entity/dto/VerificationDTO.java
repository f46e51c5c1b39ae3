package com.df.sic.task.third.ccrm.domain.entity.dto;

import lombok.Data;

/**
 * 患者人脸验证信息
 */
@Data
public class VerificationDTO {

    /** 患者姓名 */
    private String patientName;
    /** 证件号码 */
    private String credentialNumber;
    /** 验证时间 yyyy-MM-dd HH:mm:ss */
    private String verificateTime;
    /** 验证结果 */
    private String verificateResult;
    /** 接收时间 */
    private String crtTime;
}
