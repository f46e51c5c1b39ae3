// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.dto;

import lombok.Data;

/**
 * 接口返回的报告数据
 */
@Data
public class ReportData {
    private String data;

    private String type;
}
