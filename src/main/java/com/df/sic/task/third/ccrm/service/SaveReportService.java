/*
 * Declares one void method that saves or updates a CommonLisReportVO.
 */
package com.df.sic.task.third.ccrm.service;

import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;

public interface SaveReportService {
    void dataSaveAndUpdate(CommonLisReportVO commonLisReportVO);
}
