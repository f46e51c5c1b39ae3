// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100001.domain;

import lombok.Data;

/**
 * 发送模版消息返回
 */
@Data
public class SendTemplateMsgRsp {
    /** 0 成功 */
    private String code;
    private String message;
}
