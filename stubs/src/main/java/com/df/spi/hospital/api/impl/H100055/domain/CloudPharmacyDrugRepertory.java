// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100055.domain;

import lombok.Data;

/**
 * 云药房药品库存
 */
@Data
public class CloudPharmacyDrugRepertory {
    /** 药品本地编码 */
    private String drugLocalCode;
    private String drugName;
    /** 库存数量 */
    private String quantity;
    private String unit;
}
