package com.df.sic.task.third.ccrm.domain.entity.calendar;

import lombok.Data;

/**
 * 周期监测记录(iui占位周期)
 */
@Data
public class FreshCycleObservationRecord {
    /**
     * 周期号
     */
    private String cycleNumber;
    /**
     * 监测日期
     */
    private String observeDate;
    /**
     * 月经周期第几天
     */
    private String cycleDay;
    /**
     * 内膜厚度
     */
    private String endometrium;
    /**
     * 左侧卵泡数
     */
    private String leftFollicle;
    /**
     * 右侧卵泡数
     */
    private String rightFollicle;
    /**
     * 备注
     */
    private String remark;
}
