// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100020.vo;

import lombok.Data;

/**
 * 签名返回
 */
@Data
public class SignResponse {
    private String resultCode;
    private String resultMsg;
    /** 生成的待签文件 id */
    private String fileId;
}
