// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 门诊病历
 */
@Data
public class ClinicMedicRecordVO {
    private String visitTime;
    private String historyOfPresentIllness;
    private String auxiliaryExamination;
    private String patientId;
    private String medicalCardNumber;
    private String credentialNumber;
    private String clinicSequenceNumber;
    private String chiefComplaint;
}
