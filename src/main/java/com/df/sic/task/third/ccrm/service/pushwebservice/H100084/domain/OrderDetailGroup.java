/*
 * Wraps a single OrderDetail under the JSON key "OrderDetail", so each entry nests its detail one
 * level down.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
public class OrderDetailGroup {

    @JsonProperty(value = "OrderDetail")
    private OrderDetail orderDetail;


}
