// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100055.domain.response;

import lombok.Data;

/**
 * 报告类型项目
 */
@Data
public class ReportTypeItemResponse {
    /** 项目编码 (非药品项目) */
    private String itemCode;
    /** 报告类型 */
    private String reportType;
}
