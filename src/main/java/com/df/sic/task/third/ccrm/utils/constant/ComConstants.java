/*
 * Holds shared string constants: a service method name, message codes for document and
 * document-detail queries, success and failure codes and messages, and Chinese labels naming
 * record types.
 */
package com.df.sic.task.third.ccrm.utils.constant;

/**
 * Every field is a public static final String, so callers read values directly without an
 * instance; success is carried as both "200" and "0", failure as "401", "1" and "-1".
 */
public class ComConstants {
    // 方法名
    public static final String METHOD = "HIPMessageServer";
    // 单据查询
    public static final String DOCUMENTQUERY = "MES0015";
    // 单据明细查询
    public static final String DOCUMENTQUERYDETAIL = "MES0016";
    // 成功code
    public static final String SUCCESS_CODE = "200";
    // 失败code
    public static final String FAIL_CODE = "401";
    // 成功message
    public static final String SUCCESS_MESSAGE = "成功";
    // 失败message
    public static final String FAIL_MESSAGE = "失败";
    // 失败code
    public static final String FAIL_CODE_MESSAGE = "1";
    // 成功code
    public static final String SUCCESS_CODE_MESSAGE = "0";
    // 失败code
    public static final String FAIL_CODE_MESSAGE2 = "-1";
    //随访
    public static final String FOLLOW_UP = "随访";
    //胚胎培养记录
    public static final String EMBRYO_CULTURE_RECORD = "胚胎培养记录";
    //D0授精记录
    public static final String D0_INSEMINATION_RECORD = "D0授精记录";
    //监测记录
    public static final String MONITORING_RECORDS = "监测记录";
}
