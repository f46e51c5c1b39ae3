package com.df.sic.task.third.ccrm.domain.entity.response.ca;

import lombok.Data;

/**
 * <p>
 * @desc 开启自动签名结果
 * </p>
 */
@Data
public class SignatureEnableAutoResp {

    /**
     * CA用户ID
     */
    private String userId;

    /**
     * 自动签名开始时间
     */
    private String startTime;

    /**
     * 自动签名结束时间
     */
    private String endTime;
}
