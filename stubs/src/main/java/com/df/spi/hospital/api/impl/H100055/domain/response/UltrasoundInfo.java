// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100055.domain.response;

import lombok.Data;

/**
 * 超声报告
 */
@Data
public class UltrasoundInfo {
    private String medicalCardNumber;
    private String patientName;
    /** 检查项目 */
    private String examName;
    /** 超声结论 */
    private String conclusion;
    private String reportTime;
}
