/*
 * Holds one observation result for JSON binding; each field maps to the PascalCase key in its
 * annotation, and value, time and sequence number stay raw strings, unparsed and unchecked.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString over all eight fields.
 */
@Data
public class ObservationResult {
    //观察项标识
    @JsonProperty("ObservationIdentifier")
    private ObservationIdentifier observationIdentifier;
    //观察值
    @JsonProperty("ObservationValue")
    private String observationValue;
    //结果单位
    @JsonProperty("Units")
    private Units units;
    //参考值
    @JsonProperty("ReferencesRange")
    private String referencesRange;
    //结果异常标识
    @JsonProperty("AbnormalFlags")
    private String abnormalFlags;
    //检验结果产生时间
    @JsonProperty("DTOfTheObservation")
    private String dtoOfTheObservation;
    //序号
    @JsonProperty("DisplaySeqNo")
    private String displaySeqNo;
    //仪器编号
    @JsonProperty("InstrumentNo")
    private String instrumentNo;
}
