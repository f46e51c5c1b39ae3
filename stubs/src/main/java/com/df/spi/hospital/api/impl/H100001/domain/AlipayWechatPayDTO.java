// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100001.domain;

import lombok.Data;

/**
 * 支付宝/微信发送模版消息入参
 */
@Data
public class AlipayWechatPayDTO {
    private String sNid;
    private String userName;
    private String passWord;
    private String templateNo;
    private String strXml;
    private String isSendWX;
    private String isSendAL;
    private String digest;
}
