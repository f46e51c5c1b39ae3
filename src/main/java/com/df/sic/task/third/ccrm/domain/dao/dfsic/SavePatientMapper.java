/*
 * Inserts and updates patient base information and addresses and looks patients up by patient id
 * or by credential and card number.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.spi.hospital.domain.common.dto.Address;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SavePatientMapper {

    int insertPatientBaseInfo(PatientInfoVO patientInfoVO);

    /**
     * Single-object result: null when absent, TooManyResultsException when that patient id matches
     * several rows.
     */
    PatientInfoVO selectPatientByPatientId(@Param("patientId") String patientId);

    int updatePatientSaseInfo(PatientInfoVO patient);

    int insertPatientAddress(Address address);

    PatientInfoVO selectInfo(@Param("credentialNumber") String credentialNumber,
                             @Param("medicalCardNumber") String medicalCardNumber);

    List<PatientInfoVO> selectPatientListByPatientId(@Param("patientId") String patientId);
}
