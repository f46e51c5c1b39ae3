/*
 * One drug entry in the push request. JSON names follow the field names except ID and OTC;
 * @JsonProperty keeps them upper case, since Lombok's getID and getOTC getters would otherwise be
 * read as other property names.
 */
package com.df.sic.task.third.ccrm.domain.entity.h100061;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * 药品信息推送请求中的一条药品
 */
@Data
public class JXSFYRequestBodyVO {
    /** 药品ID */
    @JsonProperty("ID")
    private String ID;
    /** 处方/非处方 (管理性质) */
    @JsonProperty("OTC")
    private String OTC;
    private String drugCode;
    private String drugName;
    /** 规格 */
    private String drugSpec;
    /** 每单位剂量 */
    private String dosePreUnit;
    /** 剂量单位 */
    private String doseUnits;
    private String frequency;
    /** 录入时间 */
    private String enteredDateTime;
    /** 包装单位 */
    private String units;
}
