/*
 * Holds one surgery record (organization, outpatient and inpatient identifiers, operation, wound,
 * anesthesia, doctors and timing) as a plain data object that Jackson reads from and writes to
 * JSON. Lombok's @Data generates the getters, setters, equals, hashCode and toString, so the class
 * has no hand-written behavior. Every field is a String, including times, visit counts and coded
 * values, so deserialization does no date, number or code parsing and accepts any text. Each code
 * field is paired with a name field, and nothing here checks that the two agree; for example,
 * daySurgeryFlag may arrive as "1" while another field carries an unrelated name.
 */
package com.df.sic.task.third.ccrm.domain.entity.hosp;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * 手术基本信息接口
 */
@Data
public class SurgeryInfoDTO {

    @JsonProperty("orgaN_CODE")
    private String organCode;
    /**
     * 患者门诊号
     */
    @JsonProperty("outhosP_NO")
    private String outhospNo;
    /**
     * 门诊流水号
     */
    @JsonProperty("outhosP_SERIAL_NO")
    private String outhospSerialNo;
    /**
     * 患者唯一编号
     */
    @JsonProperty("paT_INDEX_NO")
    private String patientIndexNo;
    /**
     * 住院号
     */
    @JsonProperty("inhosP_NO")
    private String inhospNo;
    /**
     * 住院次数
     */
    @JsonProperty("inhosP_NUM")
    private String inhospNum;
    /**
     * 住院流水号
     */
    @JsonProperty("inhosP_SERIAL_NO")
    private String inhospSerialNo;
    /**
     * 手术序号
     */
    @JsonProperty("surgerY_NO")
    private String surgeryNo;
    /**
     * 手术明细序号
     */
    @JsonProperty("surgerY_SEQ_NO")
    private String surgerySeqNo;
    /**
     * 手术编码
     */
    @JsonProperty("surgerY_OPER_CODE")
    private String surgeryOperCode;
    /**
     * 手术名称
     */
    @JsonProperty("surgerY_OPER_NAME")
    private String surgeryOperName;
    /**
     * 手术级别编码1 1	一级
     * 2 2	二级
     * 3 3	三级
     */
    @JsonProperty("surgerY_LEVEL_CODE")
    private String surgeryLevelCode;
    /**
     * 手术级别名称
     */
    @JsonProperty("surgerY_LEVEL_NAME")
    private String surgeryLevelName;
    /**
     * 手术类型编码1 1	清洁手术
     * 2 2	清洁-污染手术
     * 3 3	污染手术
     * 4 4	感染手术
     */
    @JsonProperty("surgerY_WOUND_CATEG_CODE")
    private String surgeryWoundCategoryCode;
    /**
     * 手术类型名称
     */
    @JsonProperty("surgerY_WOUND_CATEG_NAME")
    private String surgeryWoundCategoryName;
    /**
     * 切口愈合等级编码1 1	甲级愈合
     * 2 2	乙级愈合
     * 3 3	丙级愈合
     */
    @JsonProperty("wounD_HEALING_LEVEL_CODE")
    private String woundHealingLevelCode;
    /**
     * 切口愈合等级名称
     */
    @JsonProperty("wounD_HEALING_LEVEL_NAME")
    private String woundHealingLevelName;
    /**
     * 手术开始时间 手术开始时间
     */
    @JsonProperty("surgerY_BEGIN_DATE")
    private String surgeryBeginDate;
    /**
     * 手术结束时间
     */
    @JsonProperty("surgerY_END_DATE")
    private String surgeryEndDate;
    /**
     * 手术医生编码
     */
    @JsonProperty("surgerY_DR_CODE")
    private String surgeryDoctorCode;
    /**
     * 手术医生名称
     */
    @JsonProperty("surgerY_DR_NAME")
    private String surgeryDoctorName;
    /**
     * 麻醉方式编码1 0	无麻醉
     * 1 1	局部麻醉
     * 2 2	局麻加镇静
     * 3 3	椎管麻醉
     * 4 4	全麻
     */
    @JsonProperty("aneS_METHOD_CODE")
    private String anesthesiaMethodCode;
    /**
     * 麻醉方式名称
     */
    @JsonProperty("aneS_METHOD_NAME")
    private String anesthesiaMethodName;
    /**
     * 麻醉医生编码
     */
    @JsonProperty("aneS_DR_CODE")
    private String anesthesiaDoctorCode;
    /**
     * 麻醉医生名称
     */
    @JsonProperty("aneS_DR_NAME")
    private String anesthesiaDoctorName;
    /**
     * 是否日间手术 1表示是; 2表示否
     */
    @JsonProperty("daysurgeryflag")
    private String daySurgeryFlag;
}
