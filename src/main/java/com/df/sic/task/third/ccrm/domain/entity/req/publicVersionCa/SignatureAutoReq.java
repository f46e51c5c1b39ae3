package com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * CA公版 自动签名
 */
@Data
public class SignatureAutoReq {

    /**
     * CA用户ID
     */
    @NotBlank(message = "userId不能为空")
    private String userId;

    /**
     * 签名原文
     */
    @NotBlank(message = "data不能为空")
    private String data;
}
