/*
 * Jackson-mapped response envelope, read from a top-level "Response" object holding a "Head" and a
 * "Body".
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H1000174.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class Api174Response {

    @JsonProperty(value = "Response")
    private Response Response;

    @Data
    public static class Response {
        @JsonProperty(value = "Head")
        private HeadResponse Head;
        /**
         * Body maps to a String, so its content stays as plain text.
         */
        @JsonProperty(value = "Body")
        private String Body;
    }
}
