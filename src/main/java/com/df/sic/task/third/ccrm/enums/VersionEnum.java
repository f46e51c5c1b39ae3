/*
 * Lists interface versions; the single constant V3 carries the lowercase code "v3".
 */
package com.df.sic.task.third.ccrm.enums;

/**
 * 接口版本
 */
public enum VersionEnum {
    V3("v3");

    private final String code;

    VersionEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
