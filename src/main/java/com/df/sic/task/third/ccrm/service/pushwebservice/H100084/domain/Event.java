/*
 * Binds the event section from PascalCase JSON keys: record time, operator, facility and event
 * code.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class Event {

    @JsonProperty("RecordDatetime")
    private String recordDatetime;

    @JsonProperty("Operator")
    private Operator operator;

    @JsonProperty("EventFacility")
    private EventFacility eventFacility;

    @JsonProperty("EventCode")
    private EventCode eventCode;
}
