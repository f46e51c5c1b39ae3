package com.df.sic.task.third.ccrm.domain.entity.req.ca;

import lombok.Data;

/**
 * CA 按用户 ID 或唯一标识 (工号) 查询用户信息 (service/v1/queryUserInfo).
 * 只含 String 字段且不继承: CaServcieImpl.makeSignature 把本类声明的每个字段按 String 读出, 排序后计算 HMAC
 */
@Data
public class CaUserInfoReq {

    private String version;

    private String appId;

    private String signAlgo;

    private String signature;

    private String userId;

    /**
     * 唯一标识 (工号)
     */
    private String uniqueId;
}
