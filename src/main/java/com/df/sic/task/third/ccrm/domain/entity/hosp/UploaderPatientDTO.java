package com.df.sic.task.third.ccrm.domain.entity.hosp;

import lombok.Data;

/**
 * 患者基本信息上传接口
 */
@Data
public class UploaderPatientDTO {

    /**
     * 出生日期
     */
    private String birthDate;
    /**
     * 民族
     */
    private String nation;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 患者姓名
     */
    private String patientName;
    /**
     * 身份证号
     */
    private String idNo;
    /**
     * 院内患者编号
     */
    private String hospNo;
    /**
     * 性别编码
     */
    private String sexCode;
}
