package com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa;

import lombok.Data;

/**
 * CA公版 获取印章图像
 */
@Data
public class GetStampImageReq {

    /**
     * CA用户ID
     */
    private String userId;
}
