// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 单点登录结果
 */
@Data
public class SsoVo {
    private String token;
    private String userName;
    private String expireTime;
}
