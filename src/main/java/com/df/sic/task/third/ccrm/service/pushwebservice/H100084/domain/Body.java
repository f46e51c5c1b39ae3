/*
 * Groups one message body's event, patient demographics, visit, report and order groups, each
 * bound by Jackson from its PascalCase key.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class Body {
    @JsonProperty("Event")
    private Event event;
    @JsonProperty("Demography")
    private Demography demography;
    @JsonProperty("PatientVisit")
    private PatientVisit patientVisit;
    @JsonProperty("Report")
    private Report report;
    @JsonProperty("OrderGroupList")
    private List<OrderGroup> orderGroupList;

}
