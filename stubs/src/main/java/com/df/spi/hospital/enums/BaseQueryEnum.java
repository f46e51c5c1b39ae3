// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.enums;

/**
 * 患者标识; name 为查询对象与 VO 中的字段名
 */
public enum BaseQueryEnum {
    MEDICALCARDNUMBER("medicalCardNumber"),
    PATIENTID("patientId"),
    VISITNUM("visitNum");

    private final String name;

    BaseQueryEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
