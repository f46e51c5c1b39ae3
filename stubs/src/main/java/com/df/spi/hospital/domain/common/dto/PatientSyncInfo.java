// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.dto;

import java.util.List;

import lombok.Data;

/**
 * 配对患者同步信息
 */
@Data
public class PatientSyncInfo {
    private String patCod_M;

    private String patCod_W;

    private List<String> fingerprints_M;

    private List<String> fingerprints_W;
}
