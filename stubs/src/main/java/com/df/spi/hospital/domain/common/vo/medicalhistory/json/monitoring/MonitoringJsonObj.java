// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo.medicalhistory.json.monitoring;

import com.df.spi.hospital.domain.common.OpenProperties;

import lombok.Data;

/**
 * 监测记录
 */
@Data
public class MonitoringJsonObj extends OpenProperties {
    private String fileType;
    private String fileName;
}
