// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo.medicalhistory.json.embryoculture;

import com.df.spi.hospital.domain.common.OpenProperties;

import lombok.Data;

/**
 * 胚胎培养记录
 */
@Data
public class EmbryoCultureJsonObj extends OpenProperties {
    private String fileType;
    private String fileName;
}
