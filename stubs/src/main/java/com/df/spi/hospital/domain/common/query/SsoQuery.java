// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.query;

import lombok.Data;

/**
 * 单点登录请求参数
 */
@Data
public class SsoQuery {
    private String userName;
    private String password;
    private String token;
}
