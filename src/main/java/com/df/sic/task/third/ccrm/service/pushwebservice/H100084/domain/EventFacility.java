/*
 * Carries the event facility's code and name, which Jackson maps to the capitalized keys
 * Identifier and Text.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 事件发生机构 (编码^名称)
 */
@Data
public class EventFacility {
    @JsonProperty("Identifier")
    private String identifier;
    @JsonProperty("Text")
    private String text;
}
