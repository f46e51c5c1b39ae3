package com.df.sic.task.third.ccrm.service.pushwebservice.H100019;

import lombok.Data;

@Data
public class MedCardInfo {

    private String	relprimary;//	创建主键
    private String	patno;//	病历号
    private String	gestno;//	住院次
    private String	patname;//	患者姓名
    private String	indate;//	入院时间
    private String	patbirthday;//	患者出生日期
    private String	yzdate;//	医嘱时间
    private String	qldate;//	签名时间
    private String	sjdate;//	审结日期
    private String	qxdate;//	缺陷时间
    private String	patciticard;//	身份证号
    private String	patage;//	年龄
    private String	icdename;//	疾病诊断
}
