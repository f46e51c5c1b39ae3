package com.df.sic.task.third.ccrm.domain.entity.req.ca;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * CA 自动签名 (service/v1/autoSign).
 * 只含 String 字段且不继承: CaServcieImpl.makeSignature 把本类声明的每个字段按 String 读出, 排序后计算 HMAC; msg 在签名前置空
 */
@Data
public class SignatureAutoReq {

    private String version;

    private String appId;

    private String signAlgo;

    private String signature;

    /**
     * CA 用户 ID
     */
    @NotBlank(message = "userId不能为空")
    private String userId;

    private String dataType;

    private String algo;

    /**
     * 签名原文 (msg 拼接后 Base64)
     */
    private String data;

    /**
     * 待签名的原文片段
     */
    @NotEmpty(message = "msg不能为空")
    private List<String> msg;
}
