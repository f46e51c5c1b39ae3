// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.ca.common;

import lombok.Data;

/**
 * 签名结果 (自动签名、文件电子签)
 */
@Data
public class AutoSignatureVo {
    private String signDataId;
    private String userId;
    /** WAIT 待签名, FINISH 已签名 */
    private String jobStatus;
    private String signResult;
    private String signCert;
}
