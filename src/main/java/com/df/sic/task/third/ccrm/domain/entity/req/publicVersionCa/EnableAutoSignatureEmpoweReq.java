package com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa;

import lombok.Data;

/**
 * CA公版 开启自动签名授权
 */
@Data
public class EnableAutoSignatureEmpoweReq {

    /**
     * CA用户ID
     */
    private String userId;

    /**
     * 授权时长(小时)
     */
    private String timeRegion;
}
