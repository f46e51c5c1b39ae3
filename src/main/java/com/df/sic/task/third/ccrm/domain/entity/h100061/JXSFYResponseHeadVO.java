/*
 * Header of the drug push reply, carrying the trade status, message, code, number and time as
 * strings.
 */
package com.df.sic.task.third.ccrm.domain.entity.h100061;

import lombok.Data;

/**
 * 药品信息推送应答消息头
 */
@Data
public class JXSFYResponseHeadVO {
    private String systemCode;
    /** AA 成功, AE 请求有误 */
    private String tradeStatus;
    private String tradeMessage;
    private String tradeCode;
    private String tradeNo;
    private String tradeTime;
}
