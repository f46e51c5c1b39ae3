// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.query;

import lombok.Data;

/**
 * LIS/PACS 报告查询参数
 */
@Data
public class CommonLisReportQuery {
    private String idCardNumber;

    private String medicalCardNumber;

    private String patientId;

    private String patientName;

    private String visitNum;

    private String documentType;

    private String reportStartDate;

    private String reportEndDate;
}
