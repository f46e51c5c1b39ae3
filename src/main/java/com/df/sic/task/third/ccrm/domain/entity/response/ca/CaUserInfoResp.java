package com.df.sic.task.third.ccrm.domain.entity.response.ca;

import lombok.Data;

/**
 * <p>
 * @desc CA用户信息
 * </p>
 */
@Data
public class CaUserInfoResp {

    /**
     * CA用户ID
     */
    private String userId;

    /**
     * 唯一标识(工号)
     */
    private String uniqueId;

    /**
     * 姓名
     */
    private String userName;
}
