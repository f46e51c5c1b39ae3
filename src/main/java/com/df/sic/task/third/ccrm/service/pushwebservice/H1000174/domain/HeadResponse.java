/*
 * Holds the header of a JSON response message, with each field bound to a capitalized JSON key and
 * every value kept as an unparsed string.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H1000174.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString that Jackson and callers
 * use.
 */
@Data
public class HeadResponse {

    /**
     * Without these annotations Jackson would name keys from the generated getters, such as
     * "version", and capitalized keys would not bind.
     */
    @JsonProperty("Version")
    private String Version;

    @JsonProperty("AckCode")
    private String AckCode;

    @JsonProperty("AckMessage")
    private String AckMessage;

    @JsonProperty("AckDescription")
    private String AckDescription;

    @JsonProperty("ContentType")
    private String ContentType;

    @JsonProperty("ContentEncoding")
    private String ContentEncoding;

    @JsonProperty("OrgId")
    private String OrgId;

    @JsonProperty("AreaId")
    private String AreaId;

    @JsonProperty("AppId")
    private String AppId;

    @JsonProperty("RecOrgId")
    private String RecOrgId;

    @JsonProperty("RecAreaId")
    private String RecAreaId;

    @JsonProperty("RecAppId")
    private String RecAppId;

    @JsonProperty("MessageId")
    private String MessageId;

    @JsonProperty("SecurityPolicy")
    private String SecurityPolicy;

    @JsonProperty("SecurityContent")
    private String SecurityContent;

    /**
     * Stored as text, so no date format is checked on read.
     */
    @JsonProperty("Timestamp")
    private String Timestamp;

    @JsonProperty("TranCode")
    private String TranCode;

}
