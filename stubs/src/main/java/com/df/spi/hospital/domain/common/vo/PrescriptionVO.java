// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 处方开立
 */
@Data
public class PrescriptionVO {
    private String medicalCardNumber;
    private String patientName;
    /** 开方科室 */
    private String deptCode;
    /** 开方医生 */
    private String doctorCode;
    private String drugCode;
    private String drugName;
    private String quantity;
    private String frequency;
}
