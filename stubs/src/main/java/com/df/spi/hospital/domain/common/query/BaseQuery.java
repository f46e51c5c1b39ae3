// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.query;

import lombok.Data;

/**
 * 通用查询参数
 */
@Data
public class BaseQuery {
    private String idCardNumber;

    private String admissionNumber;

    private String medicalCardNumber;

    private String patientId;

    private String regNumber;

    private String patientDocumentNumber;

    private String socialSecurityCardNumber;

    private String visitNum;

    private String beginTime;

    private String endTime;
}
