// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100055.domain.response;

import lombok.Data;

/**
 * 用药医嘱
 */
@Data
public class MedicationAdvice {
    private String medicalCardNumber;
    private String prescriptionNumber;
    private String drugCode;
    private String drugName;
    private String drugSpecifications;
    private String dosage;
    private String frequency;
    private String orderTime;
}
