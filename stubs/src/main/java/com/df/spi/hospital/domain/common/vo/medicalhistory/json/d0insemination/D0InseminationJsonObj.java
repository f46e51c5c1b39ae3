// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo.medicalhistory.json.d0insemination;

import com.df.spi.hospital.domain.common.OpenProperties;

import lombok.Data;

/**
 * D0授精记录
 */
@Data
public class D0InseminationJsonObj extends OpenProperties {
    private String fileType;
    private String fileName;
}
