package com.df.sic.task.third.ccrm.domain.entity.req.ca;

import lombok.Data;

/**
 * CA 验证时间戳 (service/v1/verifyTS).
 * 只含 String 字段且不继承: CaServcieImpl.makeSignature 把本类声明的每个字段按 String 读出, 排序后计算 HMAC
 */
@Data
public class VerifyTimeStampReq {

    private String version;

    private String appId;

    private String signAlgo;

    private String signature;

    /**
     * 加盖时间戳的原文
     */
    private String oriData;

    /**
     * 时间戳
     */
    private String tsResp;
}
