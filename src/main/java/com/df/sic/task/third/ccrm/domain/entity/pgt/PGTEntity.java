/*
 * Parsed PGT report: the couple's demographics and karyotypes, sample and testing details, and one
 * Result entry per tested sample.
 */
package com.df.sic.task.third.ccrm.domain.entity.pgt;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * PGT 报告内容
 */
@Data
public class PGTEntity {

    /** 申请单号 */
    private String requestNo;
    private String femaleName;
    private String femaleAge;
    private String femalePhone;
    /** 女方核型 */
    private String femaleNucleus;
    private String maleName;
    private String maleAge;
    /** 男方核型 */
    private String maleNucleus;
    /** 采样日期 */
    private Date samplingTime;
    /** 收样日期 */
    private Date receiveTime;
    private String sampleType;
    private String testingItem;
    private String testingContent;
    private String testingMethod;
    /** 检测指征 */
    private String testingIndication;
    /**
     * Per-sample results; this stays null until set, since Lombok adds no initializer.
     */
    private List<Result> results;

    /**
     * 单个样本的检测结果
     */
    @Data
    public static class Result {
        /**
         * sampleName identifies which sample the other three text fields describe.
         */
        private String sampleName;
        private String testingResult;
        private String resultExplain;
        private String recommendation;
    }
}
