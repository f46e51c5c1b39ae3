// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.dto;

import lombok.Data;

/**
 * 收费确认请求
 */
@Data
public class ChargeConfirmationReq {
    /** 收费单号 */
    private String feeNo;
    private String medicalCardNumber;
    private String amount;
    /** 确认人 */
    private String operator;
}
