// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 患者挂号信息
 */
@Data
public class PatientRegistrationInfoVO {
    private String patientId;
    private String patientName;
    private String medicalCardNumber;
    private String credentialType;
    private String credentialNumber;
    private String gender;
    private String birthday;
    private String phone;
    private String barcodeCardNumber;
    private String visitNumber;
    private String checkInTime;
    private String departmentName;
    private String doctorName;
    private String appointmentTime;
}
