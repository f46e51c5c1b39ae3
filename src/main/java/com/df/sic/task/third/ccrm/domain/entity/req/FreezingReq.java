/*
 * Request body bundling the platform credentials with a list of renewal records.
 */
package com.df.sic.task.third.ccrm.domain.entity.req;

import java.util.List;

import lombok.Data;

/**
 * 冷冻胚胎续存缴费请求: 平台鉴权 apiKey/secretKey 与续存履历
 */
@Data
public class FreezingReq {
    private String apiKey;

    private String secretKey;

    /**
     * 续存履历(可多条)
     */
    private List<RenewalVo> data;
}
