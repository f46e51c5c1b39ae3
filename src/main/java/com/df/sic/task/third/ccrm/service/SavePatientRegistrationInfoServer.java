/*
 * Declares one call that saves a patient registration record together with its patient info and
 * returns an int.
 */
package com.df.sic.task.third.ccrm.service;

import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;

public interface SavePatientRegistrationInfoServer {
    int SavePatientRegistrationInfoAndPatientInfo(PatientRegistrationInfoVO patientRegistrationInfoVO,PatientInfoVO patientInfoVO);
}
