/*
 * MyBatis access to diagnoses. It can list them by id card with patient id and card number lists,
 * or by id card alone. It can also fetch one by visit number and ICD code, insert one, or update
 * one by visit number and ICD code.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.spi.hospital.domain.common.query.DiagnosisQuery;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DiagnosisMapper {

    List<DiagnosisQuery> queryByIdCardNumber(@Param("idCardNumber") String idCardNumber,
                                                        @Param("patientIdList") List<String> patientIdList,
                                                        @Param("medicalCardNumberList") List<String> medicalCardNumberList);


    List<DiagnosisQuery> queryByIdCardNumberAndVisitId(@Param("idCardNumber") String idCardNumber);

    /**
     * The argument encounterId is bound as visitNumber, and MyBatis returns null when no row
     * matches.
     */
    DiagnosisQuery queryByVisitNumberAndIcdCode(@Param("visitNumber") String encounterId,
                                           @Param("icdCode") String icdCode);

    Integer insert(DiagnosisQuery diagnosis);

    Integer updateByVisitNumberAndIcdCode(DiagnosisQuery diagnosisQuery);
}
