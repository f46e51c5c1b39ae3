package com.df.sic.task.third.ccrm.domain.entity.req.ca;

import lombok.Data;

/**
 * CA 验证签名 (service/v1/verifySign).
 * 只含 String 字段且不继承: CaServcieImpl.makeSignature 把本类声明的每个字段按 String 读出, 排序后计算 HMAC
 */
@Data
public class SignatureVerifyReq {

    private String version;

    private String appId;

    private String signAlgo;

    private String signature;

    /**
     * 签名算法, 如 SM3withSM2
     */
    private String signAlg;

    /**
     * 签名值
     */
    private String signValue;

    /**
     * 签名证书
     */
    private String cert;

    /**
     * 签名原文
     */
    private String plain;
}
