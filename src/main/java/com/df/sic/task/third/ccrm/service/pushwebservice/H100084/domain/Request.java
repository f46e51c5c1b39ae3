/*
 * Groups a message head and a body, which Jackson writes under Head and Body inside the
 * ListRequest wrapper.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 请求: 消息头与消息体
 */
@Data
public class Request {
    @JsonProperty("Head")
    private Head head;
    @JsonProperty("Body")
    private Body body;
}
