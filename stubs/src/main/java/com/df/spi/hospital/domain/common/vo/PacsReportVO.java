// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 检查报告
 */
@Data
public class PacsReportVO {
    private String inspectionReportId;
    private String inspectionReportTitle;
    private String inspectionReportTime;
    private String patientName;
    private String clinicSequenceNumber;
    private String applyTime;
    private String auditTime;
}
