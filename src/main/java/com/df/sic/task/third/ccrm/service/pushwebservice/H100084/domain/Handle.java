/*
 * Pairs an operation's event code with its time; the time is kept as a plain string and is not
 * parsed here.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 操作记录: 操作类型 (如 Publish 发布) 与操作时间
 */
@Data
public class Handle {
    @JsonProperty("Type")
    private EventCode type;
    @JsonProperty("HandleTime")
    private String handleTime;
}
