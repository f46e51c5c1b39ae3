/*
 * Describes one report for JSON binding, with text fields, a nested ReportClass and a list of
 * Handle entries.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
public class Report {

	@JsonProperty(value = "ReportNo")
	private String reportNo;

	@JsonProperty(value = "ReportName")
	private String reportName;

	@JsonProperty(value = "ReportClass")
	private ReportClass reportClass;

	@JsonProperty(value = "AbnormalFlag")
	private String abnormalFlag;

	/**
	 * The key "ReportURL" comes from the annotation, not the field name reportUrl.
	 */
	@JsonProperty(value = "ReportURL")
	private String reportUrl;

	/**
	 * The generated equals and hashCode also compare this list, so reports with different handle
	 * lists are unequal.
	 */
	@JsonProperty(value = "HandleList")
	private List<Handle> handleList;


}
