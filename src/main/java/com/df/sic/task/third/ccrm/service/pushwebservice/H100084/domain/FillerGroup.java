/*
 * Wraps a single text value, which Jackson reads and writes under the JSON key Text.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 执行组
 */
@Data
public class FillerGroup {
    @JsonProperty("Text")
    private String text;
}
