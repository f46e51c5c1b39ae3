package com.df.sic.task.third.ccrm.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import lombok.Data;
import org.springframework.data.annotation.Id;

@Data
@TableName("sms_info")
public class SmsInfo {
	@Id
	@TableId(type = IdType.AUTO)
	private Long id;// 自增id
	private String sendType;// 发送类型（默认为0: 发送短信(SMS); 1: 发送语音短信(VT); 3: 发送彩信(MMS)）
	private String content;// 短信内容
	private String rsflag;// 反馈标记（默认为0: 短信无返回结果; 1: 需要返回短信发送结果）
	private String mobile;// 短信接收者手机号码
	private String smsType;// 短信种类
	private String errorResult;// 发送结果
	private String errorStatus;// 短信发送状态
	private Date sendDuedate;// 短信定时发送时间
	private Integer sendPriority;// 短信优先级
	private String smsCode;// 短信编码
	private String sendCode;// 短信发送者编码
	private String patcod;// 病人id
	private String patnam;// 病人姓名,退出交班中接受人可适配为空
	private Date rstime;// 短信发送结果时间
	private String suflag;// 是否成功（默认为0）
	private String creman;// 短信提交时间
	private String rsMedia;// 短信彩信标识（默认为S1: 短信（SMS）;Y: 彩信（MMS））
	private Integer errorTimes;// 发送次数
	private Date createTime;// 创建时间
	private String idCard;//身份证号
	private String smsTypeSys;//短信种类(字典适配)
	
	private String sendDuedateSys;// 短信定时发送时间(字典适配)
	private Integer sendPrioritySys;// 短信优先级(字典适配)
	private String rsFlagSys;// 反馈标记（默认为0: 短信无返回结果; 1: 需要返回短信发送结果）(字典适配)
	
	private String templateParams;//短信模板参数
	private String templateId;//短信模板id
	@JsonFormat(pattern="yyyy-MM-dd",timezone="GMT+8")
	private Date pBirthday;//出生日期
	private String sex;//性别
	private String clinicNumber;//门诊号
	private String hospitalNumber;//住院号
	
	private String sendTarget="1";//短信发送对象(1=病人,2=家属)

}
