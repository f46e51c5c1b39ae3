package com.df.sic.task.third.ccrm.domain.entity.req.ca;

import lombok.Data;

/**
 * CA 获取签名结果 (service/v1/getSignResult).
 * 只含 String 字段且不继承: CaServcieImpl.makeSignature 把本类声明的每个字段按 String 读出, 排序后计算 HMAC
 */
@Data
public class SignatureResultReq {

    private String version;

    private String appId;

    private String signAlgo;

    private String signature;

    /**
     * 签名数据流水号
     */
    private String signDataId;
}
