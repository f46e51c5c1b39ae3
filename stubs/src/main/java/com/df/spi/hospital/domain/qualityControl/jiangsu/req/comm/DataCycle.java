// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.qualityControl.jiangsu.req.comm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 按周期删除条件
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DataCycle {
    private String techCycleId;
    private String type;
}
