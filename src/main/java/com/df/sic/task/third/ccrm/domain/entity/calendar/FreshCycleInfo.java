package com.df.sic.task.third.ccrm.domain.entity.calendar;

import lombok.Data;

/**
 * 新鲜周期信息(个人日历)
 */
@Data
public class FreshCycleInfo {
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
     * 扳机日期
     */
    private String hcgDate;
    /**
     * 取卵日期
     */
    private String opuDate;
    /**
     * 移植日期
     */
    private String etDate;
}
