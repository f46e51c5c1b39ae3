// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * HIS人员信息
 */
@Data
public class HisPersonnelVo {
    private String sourceId;
    private String deptName;
    private String name;
    private String deptCode;
}
