package com.df.sic.task.third.ccrm.domain.entity.calendar;

import lombok.Data;

/**
 * 复苏周期胚胎冻存信息(fetembrec)
 */
@Data
public class RecoverCycleObservationRecord {
    /**
     * 解冻周期号
     */
    private String cycleNumber;
    /**
     * 冻存编号
     */
    private String freezeCode;
    /**
     * 冻存日期
     */
    private String freezeDate;
    /**
     * 解冻日期
     */
    private String thawDate;
    /**
     * 胚胎数
     */
    private String embryoNumber;
    /**
     * 培养天数
     */
    private String growDay;
    /**
     * 冻存位置
     */
    private String freezePosition;
}
