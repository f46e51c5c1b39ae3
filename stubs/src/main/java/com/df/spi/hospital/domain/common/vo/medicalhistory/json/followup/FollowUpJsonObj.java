// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo.medicalhistory.json.followup;

import com.df.spi.hospital.domain.common.OpenProperties;

import lombok.Data;

/**
 * 随访记录
 */
@Data
public class FollowUpJsonObj extends OpenProperties {
    private String fileType;
    private String fileName;
}
