package com.df.sic.task.third.ccrm.domain.entity.dto;

import lombok.Data;

/**
 * 短信扩展信息dto
 */
@Data
public class SmsExtInfoDTO {
    /** 短信id */
    private Long smsInfoId;
}
