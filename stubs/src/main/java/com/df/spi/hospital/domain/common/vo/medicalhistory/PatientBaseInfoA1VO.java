// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo.medicalhistory;

import lombok.Data;

/**
 * 患者基本信息(A1)
 */
@Data
public class PatientBaseInfoA1VO {
    private String patientId;
}
