// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 支付方式
 */
@Data
public class PayMethodVo {
    private String payCode;
    private String payName;
    /** 可用余额 */
    private String balance;
}
