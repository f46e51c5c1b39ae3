/*
 * Holds an item's number and name, which Jackson maps to the JSON keys No and Text.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 项目信息: 项目编号与名称
 */
@Data
public class ItemInfo {
    @JsonProperty("No")
    private String no;
    @JsonProperty("Text")
    private String text;
}
