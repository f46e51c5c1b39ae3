// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 非药品字典
 */
@Data
public class SDNonPharmaceuticalVO {
    private String identification;
    private String itemCode;
    private String itemName;
    private String unit;
    private String price;
}
