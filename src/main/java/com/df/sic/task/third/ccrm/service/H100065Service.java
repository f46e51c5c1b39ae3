/*
 * Declares batch update and batch delete of drug specs from MedicineVO lists, a lookup and a
 * report time update keyed by request number, and a medical examination query by request number.
 * It also declares saving or updating a list of diagnosis queries.
 */
package com.df.sic.task.third.ccrm.service;

import com.df.spi.hospital.domain.common.query.DiagnosisQuery;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;

import java.util.List;

/**
 * 看诊信息表服务
 */
public interface H100065Service {

    boolean updateDrugSpecBatch(List<MedicineVO> drugSpecList);

    boolean delDrugByDrugCodeBatch(List<MedicineVO> drugSpecList);

    Integer queryByRequestNo(String requestNo);

    /**
     * The report time is passed as a plain string, not as a date type.
     */
    Integer updateReportTimeByRequestNo(String requestNo, String reportTime);

    List<MedicalExaminationVO> queryMedicalExaminationByRequestNo(String requestNo);

    void saveOrUpdateDiagnosisList(List<DiagnosisQuery> diagnosisQueryList);
}
