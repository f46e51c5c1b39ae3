/*
 * Holds a department as a code and a name, mapped to the JSON keys Identifier and Text.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 科室 (编码^名称)
 */
@Data
public class Department {
    @JsonProperty("Identifier")
    private String identifier;
    @JsonProperty("Text")
    private String text;
}
