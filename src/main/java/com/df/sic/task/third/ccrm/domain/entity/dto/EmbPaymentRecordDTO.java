/*
 * Holds one record of JSON data as plain Strings, with every field bound to an uppercase key.
 * Lombok's @Data generates the getters, setters, equals, hashCode and toString.
 */
package com.df.sic.task.third.ccrm.domain.entity.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 胚胎缴费记录
 */
@Data
public class EmbPaymentRecordDTO {
    @JsonProperty("ID")
    private String ID;
    @JsonProperty("MANNAM")
    private String MANNAM;
    @JsonProperty("ORDERID")
    private String ORDERID;
    @JsonProperty("WOMNAM")
    private String WOMNAM;
    @JsonProperty("WOMNUM")
    private String WOMNUM;
    @JsonProperty("MANNUM")
    private String MANNUM;
    @JsonProperty("OVEDTE1")
    private String OVEDTE1;
    @JsonProperty("PAYNUM")
    private String PAYNUM;
    @JsonProperty("MONTH")
    private String MONTH;
    @JsonProperty("RECDAT")
    private String RECDAT;
    @JsonProperty("COUPLEID")
    private String COUPLEID;
    @JsonProperty("IDCARDNO")
    private String IDCARDNO;
    @JsonProperty("CASHNUM")
    private String CASHNUM;
    @JsonProperty("TIMEUNIT")
    private String TIMEUNIT;
}
