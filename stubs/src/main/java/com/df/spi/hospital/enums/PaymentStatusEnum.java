// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.enums;

/**
 * 缴费状态
 */
public enum PaymentStatusEnum {
    UN_PAY("0"),
    PAY("1");

    private final String code;

    PaymentStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
