/*
 * Lists the external systems this code connects to; each constant's code equals its name.
 */
package com.df.sic.task.third.ccrm.enums;

/**
 * 对接的系统
 */
public enum DFSystemEnum {
    CCRM("CCRM"),
    SIVF("SIVF");

    private final String code;

    DFSystemEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
