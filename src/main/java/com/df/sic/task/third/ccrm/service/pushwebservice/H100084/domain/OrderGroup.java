/*
 * Pairs one Apply with a list of OrderDetailGroup wrappers under the JSON keys "Apply" and
 * "OrderDetailGroupList", with Lombok supplying accessors, toString, equals and hashCode.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
public class OrderGroup {

	@JsonProperty(value = "Apply")
	private Apply apply;

	@JsonProperty(value = "OrderDetailGroupList")
	private List<OrderDetailGroup> orderDetailGroupList;

}
