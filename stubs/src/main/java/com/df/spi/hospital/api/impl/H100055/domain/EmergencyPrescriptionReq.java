// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100055.domain;

import lombok.Data;

/**
 * 急诊处方删除入参
 */
@Data
public class EmergencyPrescriptionReq {
    private String medicalCardNumber;
    /** 急诊处方号 */
    private String prescriptionNo;
}
