// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.query;

import lombok.Data;

/**
 * 退号请求参数
 */
@Data
public class RegisterWithdrawalQuery {
    /** 挂号就诊号 */
    private String visitNumber;
    private String medicalCardNumber;
    /** 退号原因 */
    private String reason;
}
