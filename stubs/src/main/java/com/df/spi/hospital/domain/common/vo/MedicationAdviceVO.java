// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 用药医嘱
 */
@Data
public class MedicationAdviceVO {
    private String patientId;
    private String medicalCardNumber;
    private String credentialNumber;
    private String visitNumber;
    private String prescriptionNumber;
    private String drugCode;
    private String drugName;
    private String paymentStatus;
    private String drugSpecifications;
    private String dosage;
    private String frequency;
    private String orderTime;
}
