/*
 * Binds a patient's identity data from PascalCase JSON: identifier and phone lists, name, sex,
 * birthday and SSN, with Lombok accessors.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class Demography {
    @JsonProperty("PatientIdentifierList")
    private List<PatientIdentifier> patientIdentifierList;
    @JsonProperty("PatientName")
    private String patientName;
    @JsonProperty("Sex")
    private Sex sex;
    /**
     * The birthday is kept as unparsed text.
     */
    @JsonProperty("Birthday")
    private String birthday;
    @JsonProperty("SSN")
    private String ssn;
    @JsonProperty("PhoneList")
    private List<Phone> phoneList;
}
