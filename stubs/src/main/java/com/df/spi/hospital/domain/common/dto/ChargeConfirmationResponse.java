// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.dto;

import lombok.Data;

/**
 * 收费确认响应
 */
@Data
public class ChargeConfirmationResponse {
    /** 1 成功 */
    private String code;
    private String message;
    private String feeNo;
    /** 收费单状态 */
    private String status;
}
