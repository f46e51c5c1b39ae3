// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.qualityControl.jiangsu.req.comm;

import lombok.Data;

/**
 * 登录返回的令牌与用户信息
 */
@Data
public class TokenResponse {
    private String token;
    private String userName;
    private String userIdcard;
    private String inputOrganName;
    private String inputOrganCode;
}
