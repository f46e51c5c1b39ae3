/*
 * Holds the name, document type and document number of one female and one male person; Lombok
 * @Data generates the getters, setters, equals, hashCode and toString.
 */
package com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck;

import lombok.Data;

@Data
public class CoupleInfo {
    private String femaleName;
    private String femaleDocumentsType;
    private String femaleDocumentsNumber;
    private String maleName;
    private String maleDocumentsType;
    private String maleDocumentsNumber;
}
