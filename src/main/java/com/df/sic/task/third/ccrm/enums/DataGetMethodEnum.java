/*
 * Names the two data retrieval modes; each code equals the constant name, so comparisons are
 * against the uppercase strings PUSH and REQUEST.
 */
package com.df.sic.task.third.ccrm.enums;

/**
 * 数据获取方式, 与 InterfaceConfig.dataGetMethod 比较
 */
public enum DataGetMethodEnum {
    PUSH("PUSH"),
    REQUEST("REQUEST");

    private final String code;

    DataGetMethodEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
