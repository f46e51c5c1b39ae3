/*
 * Holds one SMS send request: a single mobile, a list of up to 200 mobiles or up to 200
 * per-recipient content entries, plus the SMS type, the body or a template id with its params or
 * paramMap, timing and priority, and patient and identity details. The Bean Validation limits
 * apply only when a validator checks the object, where @Size counts elements on lists and
 * characters on strings. Jackson writes the two dates in GMT+8, and Lombok builds accessors and
 * field-wise equality.
 */
package com.df.sic.task.third.ccrm.domain.entity.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 短信信息dto
 *
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
public class SmsInfoDTO {

	/**
	 * 发送方式
	 */
	private String sendType;
	/**
	 * 短信正文
	 */
	private String content;
	/**
	 * 手机号码
	 */
	@Size(max=200, message="最多仅允许200个号码")
	private List<String> mobiles;
	/**
	 * 短消息类型
	 */
	@NotBlank(message="发送类型不能为空")
	private String smsType;
	/**
	 * 手机号
	 */
	@Size(max=20,message="手机号码最大长度不能超过20")
	private String mobile;
	/**
	 * 短信内容列表
	 */
	@Size(max=200, message="最多只允许200个号码")
	private List<SmsContentDto> smsContentDtos;
	/**
	 * 发送截止时间
	 */
	private Date sendDuedate;
	/**
	 * 发送优先级
	 */
	private Integer sendPriority;
	/**
	 * 短信发送code
	 */
	private String sendCode;

	/**
	 * 患者code
	 */
	private String patcod;
	/**
	 * 患者姓名
	 */
	private String patnam;
	/**
	 * 出生日期
	 */
	@JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
	private Date pBirthday;
	/**
	 * 性别
	 */
	private String sex;
	/**
	 * 门诊号
	 */
	private List<String> clinicNumbers;
	/**
	 * 住院号
	 */
	private String hospitalNumber;
	/**
	 * 创建人/发送人
	 */
	private String creman;

	/**
	 * RS 时间
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date rstime;

	/**
	 * RS 的media方式
	 */
	@Size(max=2, message="media长度不能超过")
	private String rsMedia;
	/**
	 * 身份证号
	 */
	@Size(max=18,message="身份证号长度不能超过18")
	private String idCard;

	private String smsTypeSys;
	/**
	 * 发送截止时间
	 */
	private String sendDuedateSys;
	/**
	 * 发送优先级
	 */
	private Integer sendPrioritySys;

	/**
	 * Carries no constraint or default, so it stays null unless set.
	 */
	private String rsFlagSys;

	/**
	 * 短信扩展信息
	 */
	private SmsExtInfoDTO smsExtInfoDTO;

	/**
	 * 模板参数
	 */
	private List<String> params;

	/**
	 * 短信模板id
	 */
	private String templateId;

	/**
	 * 参数名及替换值<参数，替换值>
	 */
	private Map<String, String> paramMap;

	/**
	 * 发送目标
	 */
	private String sendTarget = "1";
}
