// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 检查医嘱
 */
@Data
public class MedicalExaminationVO {
    private String patientId;
    private String patientName;
    private String medicalCardNumber;
    private String credentialNumber;
    private String visitNumber;
    private String prescriptionNumber;
    private String eventNo;
    private String checkId;
    private String checkName;
    private String executePlace;
    private String paymentStatus;
    private String requestNo;
    private String reportTime;
    private String orderTime;
}
