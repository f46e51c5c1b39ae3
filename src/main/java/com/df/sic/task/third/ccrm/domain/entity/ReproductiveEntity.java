/*
 * Holds one record exchanged as JSON with uppercase keys, keeping every value as a raw String so
 * dates and counts pass through unparsed and unchecked. Lombok's @Data supplies the getters,
 * setters, equals, hashCode and toString.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class ReproductiveEntity {

    @JsonProperty("REGCOD")
    private String REGCOD;
    @JsonProperty("MANNAM")
    private String MANNAM;
    @JsonProperty("WOMNAM")
    private String WOMNAM;
    @JsonProperty("CYCTYP")
    private String CYCTYP;
    @JsonProperty("CYCNUM")
    private String CYCNUM;
    @JsonProperty("EMBNUM")
    private String EMBNUM;
    @JsonProperty("FRZDAT")
    private String FRZDAT;
    @JsonProperty("DUEDAT")
    private String DUEDAT;
    @JsonProperty("THWDAT")
    private String THWDAT;
    @JsonProperty("VISMSG")
    private String VISMSG;
    @JsonProperty("TCYNUM")
    private String TCYNUM;
    @JsonProperty("TCANUM")
    private String TCANUM;
    @JsonProperty("SHWMSG")
    private String SHWMSG;
    @JsonProperty("EMBEXP")
    private String EMBEXP;
    @JsonProperty("GRWDAY")
    private String GRWDAY;
    @JsonProperty("EMBORI")
    private String EMBORI;
    @JsonProperty("FRZCUV")
    private String FRZCUV;
    @JsonProperty("FRZNUM")
    private String FRZNUM;
    @JsonProperty("TREMOD")
    private String TREMOD;
    @JsonProperty("FRZCOD")
    private String FRZCOD;

}
