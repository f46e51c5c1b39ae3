// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.ca.common;

import lombok.Data;

/**
 * 开启自动签名授权结果: 用户扫码确认授权
 */
@Data
public class EnableAutoSignatureEmpowerVo {
    /** 授权流水号 */
    private String signDataId;
    /** 授权二维码内容 */
    private String qrCode;
}
