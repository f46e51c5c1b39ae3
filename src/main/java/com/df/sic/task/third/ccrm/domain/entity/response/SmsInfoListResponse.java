/*
 * Per-number send result from the SMS gateway, kept as raw strings.
 */
package com.df.sic.task.third.ccrm.domain.entity.response;

import lombok.Data;

/**
 * 短信网关返回的单个号码发送结果
 */
@Data
public class SmsInfoListResponse {
    private String mobile;
    /** 发送结果, 见 SmsInfoResponseResult */
    private String result;
}
