// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.query;

import lombok.Data;

/**
 * PACS 报告查询参数
 */
@Data
public class PacsReportQuery {
    private String idCardNumber;
}
