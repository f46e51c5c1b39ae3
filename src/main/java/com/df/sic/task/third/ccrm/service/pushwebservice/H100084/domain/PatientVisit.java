/*
 * Carries one visit's fields for JSON binding and nests a PatientLocation, and equals and hashCode
 * compare every field, including that nested object.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
public class PatientVisit {

	@JsonProperty(value = "PatientClass")
	private String patientClass;

	@JsonProperty(value = "VisitNumber")
	private String visitNumber;

	@JsonProperty(value = "BabyVisitNumber")
	private String babyVisitNumber;

	@JsonProperty(value = "VisitCount")
	private String visitCount;

	@JsonProperty(value = "PatientLocation")
	private PatientLocation patientLocation;

	@JsonProperty(value = "ReAdmissionIndicator")
	private String reAdmissionIndicator;

	/**
	 * Because this is a String, Jackson binds the admit time as given and does not parse or check
	 * any date format.
	 */
	@JsonProperty(value = "AdmitDateTime")
	private String admitDateTime;


}
