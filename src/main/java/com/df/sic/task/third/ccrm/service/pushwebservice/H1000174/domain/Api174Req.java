/*
 * Jackson-mapped request envelope, written as a top-level "Request" object holding a "Head" and a
 * "Body".
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H1000174.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class Api174Req {

    @JsonProperty(value = "Request")
    private Request request;

    @Data
    public static class Request {
        @JsonProperty(value = "Head")
        private HeadReq Head;
        /**
         * Body is typed Object, so any payload Jackson can serialize fits here.
         */
        @JsonProperty(value = "Body")
        private Object Body;
    }
}
