// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100001.domain;

import lombok.Data;

/**
 * 患者信息
 */
@Data
public class PatientInfoVo {
    private String cardID;
    private String message;
}
