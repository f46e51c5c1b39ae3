package com.df.sic.task.third.ccrm.domain.entity.calendar;

import lombok.Data;

/**
 * 复苏周期信息(个人日历)
 */
@Data
public class RecoveryCycleInfo {
    /**
     * 周期号
     */
    private String cycleNumber;
    /**
     * 登记号
     */
    private String regCod;
    /**
     * 女方姓名
     */
    private String womanName;
    /**
     * 男方姓名
     */
    private String manName;
    /**
     * 周期类型
     */
    private String cycleType;
    /**
     * 进周日期
     */
    private String startDate;
    /**
     * 解冻日期
     */
    private String thawDate;
    /**
     * 移植日期
     */
    private String etDate;
}
