/*
 * Carries the report category's code and name as strings under the JSON keys Identifier and Text.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 报告类别 (编码^名称)
 */
@Data
public class ReportClass {
    @JsonProperty("Identifier")
    private String identifier;
    @JsonProperty("Text")
    private String text;
}
