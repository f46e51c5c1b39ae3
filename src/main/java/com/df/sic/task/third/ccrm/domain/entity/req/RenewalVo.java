/*
 * Flat holder of renewal fields with Lombok-generated accessors; every field is a String except
 * one int.
 */
package com.df.sic.task.third.ccrm.domain.entity.req;

import lombok.Data;

@Data
public class RenewalVo {
    private String paycode;
    private String recdat;
    private String ovedat;
    private String shfjin;
    private String recman;
    private String regcod;
    private String reccod;
    private String id;
    private String frzcuv;
    private String frzcod;
    private String frzrem;
    private String manwomcod;
    /**
     * Primitive int, so it reads as 0 when unset, whereas the String fields stay null.
     */
    private int paymon;
    private String paytyp;
    private String ldwtyp;
    private String duedat;

}
