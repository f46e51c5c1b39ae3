/*
 * Binds one name-value item of an application, with its nested service data, from PascalCase JSON
 * keys.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class ApplyDetail {
    @JsonProperty("ItemName")
    private String itemName;
    @JsonProperty("ItemValue")
    private String itemValue;
    @JsonProperty("ServiceInfo")
    private ServiceInfo serviceInfo;

}
