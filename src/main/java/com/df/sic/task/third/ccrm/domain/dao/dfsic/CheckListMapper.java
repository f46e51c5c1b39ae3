/*
 * MyBatis queries for report lists. LIS and PACS check lists are driven by a CommonLisReportQuery.
 * A report list is filtered by id card, a date range and several lists. A lookup by report name
 * covers one patient over a date range.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.spi.hospital.domain.common.query.CommonLisReportQuery;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.struct.entity.LisOrPacsEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CheckListMapper {


    List<LisOrPacsEntity> getLisCheckList(CommonLisReportQuery query);

    List<LisOrPacsEntity> getPacsCheckList(CommonLisReportQuery query);

    /**
     * The dates are passed as strings. The four list arguments are each bound by name, so how a
     * null or empty list affects filtering is up to the statement.
     */
    List<CommonLisReportVO> getReportList(@Param("idCardNumber") String idCardNumber,
                                          @Param("reportStartDate") String reportStartDate,
                                          @Param("reportEndDate") String reportEndDate,
                                          @Param("patientIdList") List<String> patientIdList,
                                          @Param("medicalCardNumberList") List<String> medicalCardNumberList,
                                          @Param("clinicSequenceNumberList") List<String> clinicSequenceNumberList,
                                          @Param("dataTypeList") List<String> dataTypeList);

    List<LisOrPacsEntity> getReportListByReportName(@Param("reportStartDate") String reportStartDate,
                                                    @Param("reportEndDate") String reportEndDate,
                                                    @Param("patientId") String patientId,
                                                    @Param("reportName") String reportName);
}
