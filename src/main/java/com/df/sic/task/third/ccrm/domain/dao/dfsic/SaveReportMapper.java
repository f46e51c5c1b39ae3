/*
 * Stores testing reports, their items and the ReportWithItem rows linking them: lookups by name
 * and code, inserts and updates. selectReportWithItemByTrId returns one string per linked row for
 * a report id bound as trId.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.sic.task.third.ccrm.domain.entity.report.ReportWithItem;
import com.df.sic.task.third.ccrm.domain.entity.report.TestingItem;
import com.df.sic.task.third.ccrm.domain.entity.report.TestingReport;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SaveReportMapper {

    /**
     * Single-object result: null when nothing matches, TooManyResultsException when several rows
     * share the code and name.
     */
    TestingReport selectReportByNameAndCode(@Param("code") String code, @Param("name") String name);

    int insertReport(TestingReport testingReport);

    int insertReportItem(TestingItem testingItem);

    int updateReport(TestingReport testingReport);

    int insertReportWithItemId(ReportWithItem reportWithItem);

    List<String> selectReportWithItemByTrId(@Param("trId") String testReportId);

    TestingItem selectReportItemByNameWithCode(@Param("testingItemName") String testingItemName,
                                               @Param("testingItemCode") String testingItemCode);

    int updateReportItemById(TestingItem testingItem);
}
