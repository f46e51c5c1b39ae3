// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import com.df.spi.hospital.domain.common.dto.Address;

import java.util.List;

import lombok.Data;

/**
 * 患者基本信息
 */
@Data
public class PatientInfoVO {
    private String id;
    private String patientId;
    private String patientName;
    private String medicalCardNumber;
    private String credentialType;
    private String credentialNumber;
    private String gender;
    private String genderCode;
    private String birthday;
    private String phone;
    private String ethnicGroup;
    private String birthplace;
    private String dwellingAddress;
    private String clinicNumber;
    private String clinicSequenceNumber;
    private String admissionNumber;
    private String visitNumber;
    private String socialSecurityCardNumber;
    private String patientDocumentNumber;
    private List<Address> addresses;
}
