package com.df.sic.task.third.ccrm.domain.entity.req.ca;

import lombok.Data;

/**
 * CA 获取印章图像 (service/v1/queryImage).
 * 只含 String 字段且不继承: CaServcieImpl.makeSignature 把本类声明的每个字段按 String 读出, 排序后计算 HMAC
 */
@Data
public class StampImageReq {

    private String version;

    private String appId;

    private String signAlgo;

    private String userId;

    private String signature;

    /**
     * The constructor leaves signature null for the caller to fill in. The other four fields are
     * set here.
     */
    public StampImageReq(String version, String appId, String signAlgo, String userId) {
        this.version = version;
        this.appId = appId;
        this.signAlgo = signAlgo;
        this.userId = userId;
    }
}
