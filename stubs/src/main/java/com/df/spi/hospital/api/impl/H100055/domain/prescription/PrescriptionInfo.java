// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100055.domain.prescription;

import lombok.Data;

/**
 * 门诊处方信息
 */
@Data
public class PrescriptionInfo {
    /** 处方号 */
    private String prescriptionNo;
    private String medicalCardNumber;
    /** 金额 */
    private String amount;
    /** 缴费时间 */
    private String payTime;
}
