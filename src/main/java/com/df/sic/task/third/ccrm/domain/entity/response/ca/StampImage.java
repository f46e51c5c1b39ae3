package com.df.sic.task.third.ccrm.domain.entity.response.ca;

import lombok.Data;

/**
 * <p>
 * @desc 印章图像
 * </p>
 */
@Data
public class StampImage {

    /**
     * CA用户ID
     */
    private String userId;

    /**
     * 印章图像 (Base64)
     */
    private String stampImage;
}
