/*
 * Holds one frozen-storage record for a case. It keeps the couple's names, when and where material
 * was frozen, egg and embryo counts, expiry, observation days, staff and notes, all as text.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok supplies the accessors, equals, hashCode and toString, an all-fields constructor in
 * declaration order, and an empty constructor.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class FreezeDataInfo {

    /**
     * 病例号
     */
    private String casNum;

    /**
     * 女方姓名
     */
    private String womanName;

    /**
     * 男方姓名
     */
    private String manName;

    /**
     * 冻存时间
     */
    private String frzDat;

    /**
     * 冻存位置
     */
    private String freezePosition;

    /**
     * 冻卵数
     */
    private String frzNum;

    /**
     * 冻胚数
     */
    private String embNum;

    /**
     * 冻存失效日期
     */
    private String embExp;

    /**
     * 观察天数
     */
    private String embDay;

    /**
     * 备注
     */
    private String remark;

    /**
     * 操作人
     */
    private String operator;

    /**
     * 核对人
     */
    private String verifier;

    /**
     * 发育模式
     */
    private String developmentalPattern;
}
