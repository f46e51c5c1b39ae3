// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100055.domain;

import lombok.Data;

/**
 * 云药房药品字典
 */
@Data
public class CloudPharmacyDrug {
    /** 药品本地编码 */
    private String drugLocalCode;
    private String drugName;
    /** 规格 */
    private String drugSpec;
    /** 生产厂家 */
    private String manufacturer;
    private String unit;
    private String price;
}
