/*
 * Binds one order detail from JSON, grouping identifiers, service, departments, handlers, filler
 * group and observation results, each field mapped to the PascalCase key its annotation names.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

/**
 * Lombok getters return the stored lists themselves, so callers share and can change them.
 */
@Data
public class OrderDetail {
    //明细标识列表
    @JsonProperty("OrderDetailIdList")
    private List<OrderDetailId> orderDetailIdList;
    //服务条目
    @JsonProperty("ServiceInfo")
    private ServiceInfo serviceInfo;
    //申请科室
    @JsonProperty("PlacerDepartment")
    private Department placerDepartment;
    //执行科室
    @JsonProperty("FillerDepartment")
    private Department fillerDepartment;
    //操作人员信息
    @JsonProperty("HandleList")
    private List<Handle> handleList;
    //执行组
    @JsonProperty("FillerGroup")
    private FillerGroup fillerGroup;
    //结果项
    @JsonProperty("ObservationResultList")
    private List<ObservationResult> observationResultList;
}
