// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 冻胚缴费记录
 */
@Data
public class FrozenPaymentRecordVO {
    private String name;
    private String idCard;
    private String payDate;
    private String timeUnit;
    private String duration;
    private String payAmt;
}
