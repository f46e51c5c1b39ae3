/*
 * Binds the three string fields of a phone entry to the JSON keys "PhoneNumberST", "EquipmentType"
 * and "PhoneType".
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
public class Phone {

	/**
	 * The annotation fixes the key's casing, so renaming phoneNumberSt leaves the JSON key
	 * unchanged.
	 */
	@JsonProperty(value = "PhoneNumberST")
	private String phoneNumberSt;

	@JsonProperty(value = "EquipmentType")
	private String equipmentType;

	@JsonProperty(value = "PhoneType")
	private String phoneType;


}
