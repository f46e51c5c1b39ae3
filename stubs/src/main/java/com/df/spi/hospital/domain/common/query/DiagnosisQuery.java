// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.query;

import lombok.Data;

/**
 * 诊断信息
 */
@Data
public class DiagnosisQuery {
    /** I 新增, D 删除, U 更新 */
    private String status;

    /** 就诊号 */
    private String clinicCode;

    private String icdCode;

    private String icdName;

    private String idCardNumber;

    private String patientId;

    private String medicalCardNumber;
}
