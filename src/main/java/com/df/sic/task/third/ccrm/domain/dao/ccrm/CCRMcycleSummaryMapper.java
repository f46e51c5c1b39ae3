/*
 * MyBatis queries returning untyped rows for a medical card number, one map per row keyed by
 * column name, for EMR and cycle summary data.
 */
package com.df.sic.task.third.ccrm.domain.dao.ccrm;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CCRMcycleSummaryMapper {
    List<Map<String, Object>> getEmr(@Param("medicalCardNumber") String medicalCardNumber);

    List<Map<String, Object>> getCycleSummaryInfo(@Param("medicalCardNumber") String medicalCardNumber);

}
