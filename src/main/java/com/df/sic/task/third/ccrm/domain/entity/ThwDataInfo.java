/*
 * Carries seven string fields as a plain data holder, with Lombok's @Data generating accessors,
 * equals, hashCode and toString.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import lombok.Data;

@Data
public class ThwDataInfo {
    private String casNum;
    private String freezePosition;
    private String frzCuv;
    private String remark;
    private String operator;
    private String verifier;
    private String thawingtime;

    public ThwDataInfo() {
    }

    /**
     * Every parameter is a String, so arguments passed in the wrong order still compile and land
     * in the wrong fields.
     */
    public ThwDataInfo(String casNum, String freezePosition, String frzCuv, String remark, String operator, String verifier, String thawingtime) {
        this.casNum = casNum;
        this.freezePosition = freezePosition;
        this.frzCuv = frzCuv;
        this.remark = remark;
        this.operator = operator;
        this.verifier = verifier;
        this.thawingtime = thawingtime;
    }
}
