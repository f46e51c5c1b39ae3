package com.df.sic.task.third.ccrm.domain.entity.req.ca;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * CA 关闭自动签名 (service/v1/endAutoSign).
 * 只含 String 字段且不继承: CaServcieImpl.makeSignature 把本类声明的每个字段按 String 读出, 排序后计算 HMAC
 */
@Data
public class SignatureDisableAutoReq {

    private String version;

    private String appId;

    private String signAlgo;

    private String signature;

    /**
     * CA 用户 ID
     */
    @NotBlank(message = "userId不能为空")
    private String userId;
}
