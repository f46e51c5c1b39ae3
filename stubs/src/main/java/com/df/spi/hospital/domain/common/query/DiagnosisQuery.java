// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.query;

import lombok.Data;

/**
 * 诊断信息
 */
@Data
public class DiagnosisQuery {
    private String status;

    private String clinicCode;

    private String icdCode;
}
