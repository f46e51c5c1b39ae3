/*
 * Outermost push message: Jackson nests the Request object under the top-level JSON key Request.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 推送请求报文: {"Request": {...}}
 */
@Data
public class ListRequest {
    @JsonProperty("Request")
    private Request request;
}
