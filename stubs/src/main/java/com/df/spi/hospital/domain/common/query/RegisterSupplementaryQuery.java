// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.query;

import lombok.Data;

/**
 * 加号请求参数
 */
@Data
public class RegisterSupplementaryQuery {
    /** SIVF 的挂号就诊号 */
    private String visitNumber;
    private String medicalCardNumber;
    private String patientName;
    private String deptCode;
    private String doctorCode;
    /** 就诊日期 yyyy-MM-dd */
    private String visitDate;
}
