/*
 * Carries one person's document check record: identity and card details, check type and period,
 * validity, the validating person, the issuing organization and image URLs, with every field held
 * as text.
 */
package com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from all fields, so adding a
 * field changes equality and the toString output.
 */
@Data
public class HaiNanDTO {
    /**
     * 证件编号
     */
    private String docId;

    /**
     * 姓名
     */
    private String name;

    /**
     * 证件号码
     */
    private String cardId;

    /**
     * 证件类型
     */
    private String cardType;

    /**
     * 检查类型
     */
    private String checkType;

    /**
     * 体检有效期
     */
    private String checkPeriod;

    /**
     * 证件是否有效
     */
    private String valid;

    /**
     * 证件有效期时间
     */
    private String validDateTime;

    /**
     * 验证人
     */
    private String valider;

    /**
     * 工作证号
     */
    private String workId;

    /**
     * 验证人证件号
     */
    private String vaildIdcard;

    /**
     * 发证机构编码
     */
    private String orgRecureUid;

    /**
     * 发证机构名称
     */
    private String oname;

    /**
     * 就诊人图片
     */
    private String patientPicUrl;

    /**
     * 就诊人证件图片
     */
    private String patientIdcardUrl;

    /**
     * 验证人图片
     */
    private String validerPicUrl;

    /**
     * 是否怀孕
     */
    private String isPregnant;

    /**
     * 证件所属机构编码
     */
    private String docOrgRecureUid;
}
