package com.df.sic.task.third.ccrm.domain.entity.req;

import lombok.Data;

/**
 * 单点登录 token 时效校验请求参数
 */
@Data
public class SsoReq {
    private String token;
}
