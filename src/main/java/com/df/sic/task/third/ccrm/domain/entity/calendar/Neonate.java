package com.df.sic.task.third.ccrm.domain.entity.calendar;

import lombok.Data;

/**
 * 产房新生儿信息
 */
@Data
public class Neonate {
    /**
     * 周期号
     */
    private String cycleNumber;
    /**
     * 出生日期
     */
    private String birthDate;
    /**
     * 性别
     */
    private String gender;
    /**
     * 体重(g)
     */
    private String weight;
    /**
     * 身长(cm)
     */
    private String height;
    /**
     * 分娩方式
     */
    private String deliveryMode;
}
