package com.df.sic.task.third.ccrm.domain.entity.calendar;

import lombok.Data;

/**
 * 周期用药记录
 */
@Data
public class DrugUsageRecord {
    /**
     * 周期号
     */
    private String cycleNumber;
    /**
     * 药品名称
     */
    private String drugName;
    /**
     * 剂量
     */
    private String dosage;
    /**
     * 单位
     */
    private String unit;
    /**
     * 开始日期
     */
    private String startDate;
    /**
     * 结束日期
     */
    private String endDate;
}
