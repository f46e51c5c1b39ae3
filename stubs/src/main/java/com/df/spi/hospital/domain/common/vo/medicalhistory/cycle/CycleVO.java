// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo.medicalhistory.cycle;

import lombok.Data;

/**
 * 周期信息
 */
@Data
public class CycleVO {
    private String cycleNumber;
}
