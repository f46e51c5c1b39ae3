/*
 * Mutable bean for a report header; the item count is a boxed Integer, so it may be null.
 */
package com.df.sic.task.third.ccrm.domain.entity.report;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TestingReport {

    /** id */
    private String id;
    /** 检验报告名称 */
    private String inspectionReportTitle;
    /** 标本编号 */
    private String inspectionReportCode;
    /** 检验项目总数 */
    private Integer testItemCount;
}
