// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100020.vo;

import lombok.Data;

/**
 * 签名文件
 */
@Data
public class SignFileResponse {
    private String fileId;
    private String fileName;
    private String patientId;
}
