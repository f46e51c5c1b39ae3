/*
 * Reply message whose only field is a response head, read from the JSON key Head.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 应答: 消息头 (响应代码与消息)
 */
@Data
public class Response {
    @JsonProperty("Head")
    private ResponseHead head;
}
