// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo.medicalhistory.datainfo;

import lombok.Data;

/**
 * 病历数据
 */
@Data
public class DataInfoVO {
    private String module;
    private String fileType;
    private String fileName;
    private String jsonData;
}
