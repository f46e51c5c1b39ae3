// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 药品库存
 */
@Data
public class MedicineRepertoryVO {
    private String drugCode;
    private String drugName;
    private String drugSpecifications;
    private String deptCode;
    private String quantity;
    private String unit;
}
