package com.df.sic.task.third.ccrm.domain.entity.dfsic;

import lombok.Data;

/**
 * 手术信息
 */
@Data
public class SurgeryInfo {
    /**
     * 门诊号
     */
    private String outhospNo;
    /**
     * 门诊流水号
     */
    private String outhospSerialNo;
    /**
     * 患者索引号
     */
    private String patientIndexNo;
    /**
     * 住院号
     */
    private String inhospNo;
    /**
     * 住院次数
     */
    private Integer inhospNum;
    /**
     * 住院流水号
     */
    private Long inhospSerialNo;
    /**
     * 手术流水号
     */
    private String surgeryNo;
    /**
     * 手术顺序号
     */
    private Integer surgerySeqNo;
    /**
     * 手术操作代码
     */
    private String surgeryOperCode;
    /**
     * 手术名称
     */
    private String surgeryOperName;
    /**
     * 手术级别代码
     */
    private String surgeryLevelCode;
    /**
     * 手术级别名称
     */
    private String surgeryLevelName;
    /**
     * 手术伤口分类代码
     */
    private String surgeryWoundCategoryCode;
    /**
     * 手术伤口分类名称
     */
    private String surgeryWoundCategoryName;
    /**
     * 手术切口愈合等级代码
     */
    private String woundHealingLevelCode;
    /**
     * 手术切口愈合等级名称
     */
    private String woundHealingLevelName;
    /**
     * 手术开始日期
     */
    private String surgeryBeginDate;
    /**
     * 手术结束日期
     */
    private String surgeryEndDate;
    /**
     * 手术医生代码
     */
    private String surgeryDoctorCode;
    /**
     * 手术医生姓名
     */
    private String surgeryDoctorName;
    /**
     * 麻醉方式代码
     */
    private String anesthesiaMethodCode;
    /**
     * 麻醉方式名称
     */
    private String anesthesiaMethodName;
    /**
     * 麻醉医生代码
     */
    private String anesthesiaDoctorCode;
    /**
     * 麻醉医生名称
     */
    private String anesthesiaDoctorName;
    /**
     * 日间手术标志
     */
    private String daySurgeryFlag;

}
