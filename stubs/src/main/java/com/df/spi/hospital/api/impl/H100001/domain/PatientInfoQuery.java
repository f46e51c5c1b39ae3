// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100001.domain;

import lombok.Data;

/**
 * 患者基本信息查询入参
 */
@Data
public class PatientInfoQuery {
    private String cardNo;
    private String cardType;
}
