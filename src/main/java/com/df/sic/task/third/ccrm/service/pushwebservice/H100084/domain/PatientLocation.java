/*
 * Holds where a patient is placed, with nested Department and Ward objects plus room and bed as
 * plain strings, each bound to a capitalized JSON key.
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
public class PatientLocation {

	@JsonProperty(value = "Department")
	private Department department;

	@JsonProperty(value = "Ward")
	private Ward ward;

	/**
	 * Room and bed are strings, so their values are bound as text with no numeric parsing.
	 */
	@JsonProperty(value = "Room")
	private String room;

	@JsonProperty(value = "Bed")
	private String bed;


}
