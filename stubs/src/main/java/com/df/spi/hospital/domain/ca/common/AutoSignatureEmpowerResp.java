// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.ca.common;

import lombok.Data;

/**
 * 自动签名授权结果
 */
@Data
public class AutoSignatureEmpowerResp {
    private String signDataId;
    private String userId;
    /** WAIT 待确认, FINISH 已授权 */
    private String jobStatus;
}
