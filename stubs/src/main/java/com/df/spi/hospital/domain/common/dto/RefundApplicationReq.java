// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.dto;

import lombok.Data;

/**
 * 退费申请请求
 */
@Data
public class RefundApplicationReq {
    /** 收费单号 */
    private String feeNo;
    /** 退费金额 */
    private String amount;
    private String reason;
}
