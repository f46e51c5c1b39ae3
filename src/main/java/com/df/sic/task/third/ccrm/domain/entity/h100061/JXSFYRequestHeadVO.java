package com.df.sic.task.third.ccrm.domain.entity.h100061;

import lombok.Data;

/**
 * 药品信息推送请求消息头
 */
@Data
public class JXSFYRequestHeadVO {
    /** 操作: 新增 / 更新 */
    private String action;
    /** 交易编码 */
    private String tradeCode;
    /** 交易流水号 */
    private String tradeNo;
    /** 交易时间 */
    private String tradeTime;
}
