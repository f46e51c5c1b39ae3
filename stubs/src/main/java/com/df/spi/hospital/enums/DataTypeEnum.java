// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.enums;

/**
 * 数据类型; code 即 Nacos INTERFACE_CONFIGS 的 type 与队列消息的 type, value 为检查单表中的报告类别
 */
public enum DataTypeEnum {
    LIS("LIS", "1"),
    PACS("PACS", "2"),
    MICROBE("MICROBE", "3"),
    HIS_BASE("HIS_BASE"),
    HIS_REGISTER("HIS_REGISTER"),
    HIS_MEDICAL_RECORD("HIS_MEDICAL_RECORD"),
    HIS_MEDICATION_ADVICE("HIS_MEDICATION_ADVICE"),
    HIS_MEDICAL_EXAMINATION("HIS_MEDICAL_EXAMINATION"),
    HIS_PERSONNEL("HIS_PERSONNEL"),
    MEDICINE("MEDICINE"),
    MEDICINE_SPEC("MEDICINE_SPEC"),
    MEDICINE_REPERTORY("MEDICINE_REPERTORY"),
    CONSUMABLES("CONSUMABLES"),
    CONSUMABLES_SPEC("CONSUMABLES_SPEC"),
    NON_PHARMACEUTICAL("NON_PHARMACEUTICAL"),
    OUTPATIENT_PRESCRIPTION_PAYMENT("OUTPATIENT_PRESCRIPTION_PAYMENT"),
    FROZEN_PAYMENT("FROZEN_PAYMENT"),
    GUIDE_NOTE("GUIDE_NOTE"),
    DIAGNOSIS("DIAGNOSIS"),
    DIAGNOSIS_GET("DIAGNOSIS_GET"),
    EMR("EMR"),
    SIGNATURE("SIGNATURE"),
    CA("CA"),
    CHECKINTIME("CHECKINTIME"),
    CLOUD_PHARMACY_DRUG("CLOUD_PHARMACY_DRUG"),
    CLOUD_PHARMACY_DRUG_REPERTORY("CLOUD_PHARMACY_DRUG_REPERTORY"),
    LIS_REPORT_TIME("LIS_REPORT_TIME"),
    PACS_REPORT_TIME("PACS_REPORT_TIME");

    private final String code;
    private final String value;

    DataTypeEnum(String code) {
        this(code, null);
    }

    DataTypeEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
