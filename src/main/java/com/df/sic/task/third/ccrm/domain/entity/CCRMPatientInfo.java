/*
 * Lombok data holder with getters, setters, equals and hashCode over its four string fields.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import lombok.Data;

/**
 * CCRM 中的患者信息 (报告入 CCRM 库时的患者编号与证件)
 */
@Data
public class CCRMPatientInfo {
    private String id;
    private String ccrmPatcod;
    private String medicalCardNumber;
    private String idCardNumber;
}
