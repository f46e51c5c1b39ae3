// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100020.vo;

import lombok.Data;

/**
 * 数据签名入参: 为患者生成待签文件的数据
 */
@Data
public class SignDataReq {
    private String patientId;
    /** 待签数据 */
    private String data;
}
