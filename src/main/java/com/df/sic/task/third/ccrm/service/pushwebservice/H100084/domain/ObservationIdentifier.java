/*
 * Holds an observation item's code and name; Lombok @Data supplies accessors, equals and hashCode
 * for both fields.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 观察项标识 (编码^名称)
 */
@Data
public class ObservationIdentifier {
    @JsonProperty("Identifier")
    private String identifier;
    @JsonProperty("Text")
    private String text;
}
