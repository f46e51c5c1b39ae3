package com.df.sic.task.third.ccrm.domain.entity.req.ca;

import lombok.Data;

/**
 * CA 按证件查询用户 (service/v1/queryUserInfo).
 * 只含 String 字段且不继承: CaServcieImpl.makeSignature 把本类声明的每个字段按 String 读出, 排序后计算 HMAC
 */
@Data
public class SignatureUserReq {

    private String version;

    private String appId;

    private String signAlgo;

    /**
     * 证件类型, SF 为身份证
     */
    private String idType;

    /**
     * 证件号
     */
    private String idNumber;

    private String signature;

    /**
     * The constructor leaves signature null for the caller to fill in. The other five fields are
     * set at construction.
     */
    public SignatureUserReq(String version, String appId, String signAlgo, String idType, String idNumber) {
        this.version = version;
        this.appId = appId;
        this.signAlgo = signAlgo;
        this.idType = idType;
        this.idNumber = idNumber;
    }
}
