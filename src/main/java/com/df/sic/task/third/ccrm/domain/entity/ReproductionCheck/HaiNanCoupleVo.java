/*
 * Holds one document record pairing a female and a male person's names, card types, card numbers
 * and birth dates, with document status fields.
 */
package com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck;

import lombok.Data;

@Data
public class HaiNanCoupleVo {
    private String docId;
    private String docState;
    private String docAddTime;
    private String femaleName;
    /**
     * Card types are Integer here, so an unset one stays null, unlike the String cardType in
     * HaiNanDTO.
     */
    private Integer femaleCardType;
    private String femaleCardId;

    private String maleName;
    private Integer maleCardType;
    private String maleCardId;
    private String femaleBirthDate;

    private String maleBirthDate;
    private String isPregnant;

    private String docOrgRecureUid;
    private String valid;

    private Integer docType;
}
