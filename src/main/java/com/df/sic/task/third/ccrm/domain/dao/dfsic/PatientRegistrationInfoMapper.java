/*
 * Combines MyBatis-Plus generic CRUD on PatientRegistrationInfo with custom statements that read
 * registrations, visit numbers and patient ids, delete by appointment date and update registration
 * status or check-in time.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.df.sic.task.third.ccrm.domain.entity.PatientRegistrationInfo;
import com.df.spi.hospital.domain.common.query.ChiefComplaintQuery;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PatientRegistrationInfoMapper extends BaseMapper<PatientRegistrationInfo> {

    PatientRegistrationInfoVO selectPatientByPatientId(String patientId);

    List<PatientRegistrationInfoVO> getHasNotGetPatientRegInfo(String patientId);

    List<PatientRegistrationInfoVO> getNewestPatientRegInfo(String patientId);

    List<PatientRegistrationInfoVO> getRegister(ChiefComplaintQuery chiefComplaintQuery);

    List<String> queryPatientIdByIdCardNumber(@Param("idCardNumber") String idCardNumber);

    /**
     * Integer wraps the count of rows deleted for that appointment date.
     */
    Integer deleteByAppointmentTime(@Param("appointmentDate") String appointmentDate);

    List<PatientRegistrationInfo> queryByVisitNumber(@Param("visitNumber") String visitNumber);

    @Deprecated
    Integer updateCheckInTimeByVisitNumber(PatientRegistrationInfoVO patientRegistrationInfoVO);

    @Deprecated
    int insertCheckInTimeByVisitNumber(PatientRegistrationInfoVO patientRegistrationInfoVO);

    int updateRegStatusByVisitNumber(@Param("visitNumber") String visitNumber, @Param("status") String status);

    /**
     * Returns one string per result row, and an empty list when nothing matches.
     */
    List<String> queryVisitNumberByMedicalCardNumber(@Param("medicalNumber") String medicalNumber);

    /**
     * The parameter is bound as medicalNumber, like its two neighbours, so the mapped SQL must use
     * that name.
     */
    List<String> queryVisitNumberByPatientId(@Param("medicalNumber") String medicalNumber);

    List<String> queryPatientIdByMedicalCardNumber(@Param("medicalNumber") String medicalNumber);
}
