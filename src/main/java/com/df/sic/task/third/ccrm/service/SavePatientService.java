/*
 * Declares one void method that takes a PatientInfoVO to save.
 */
package com.df.sic.task.third.ccrm.service;

import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

public interface SavePatientService {
    void SavePatientController(PatientInfoVO patientInfoVO);
}
