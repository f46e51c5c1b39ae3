/*
 * Plain Lombok data holder for one list row, every field a String and none annotated, so JSON keys
 * follow the generated accessor names.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import lombok.Data;

/**
 * this is Transplant Culture List
 *
 **/
@Data
public class ThawTransplantCultureList {

    private String tubeNumber;

    /**
     * Name
     */
    private String womanName;


    /**
     * Name
     */
    private String manName;


    /**
     * Mobile
     */
    private String mobile;

    private String underUltrasound;

    private String groupName;

    private String groupOrder;

    /**
     * Stored as text, so no date format is enforced here.
     */
    private String operationDate;

    private String type;

    /**
     * Women
     */
    private String femaleMedicalCardNumber;
    /**
     * Men
     */
    private String maleMedicalCardNumber;
}
