// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.ca.common;

import lombok.Data;

/**
 * 文件电子签响应: 成功时带签名流水号与患者扫码签名的二维码内容
 */
@Data
public class SignatureResp {
    private Boolean success;

    private String msg;

    private String signDataId;

    private String qrCode;
}
