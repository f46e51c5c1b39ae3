/*
 * Binds one application record through Jackson, mapping PascalCase JSON keys to fields with Lombok
 * accessors; its details nest as a list.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class Apply {
    @JsonProperty("ApplyNo")
    private String applyNo;
    @JsonProperty("ApplyProvider")
    private ApplyProvider applyProvider;
    /**
     * The time is kept as unparsed text.
     */
    @JsonProperty("ApplyTime")
    private String applyTime;
    @JsonProperty("ApplyDetailList")
    private List<ApplyDetail> applyDetailList;
}
