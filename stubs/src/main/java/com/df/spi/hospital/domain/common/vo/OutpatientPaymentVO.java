// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 门诊缴费信息
 */
@Data
public class OutpatientPaymentVO {
    private String clinicCode;
    private String cardNo;
    private String recipeSeq;
    private String itemCode;
    private String itemName;
    private String itemTypeCode;
    private String sivfNo;
    private String sivfSubNo;
    private String paymentStatus;
}
