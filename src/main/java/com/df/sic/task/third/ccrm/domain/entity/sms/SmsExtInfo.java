/*
 * Maps one row of sms_ext_info; the database assigns id on insert, and smsInfoId points to an SMS
 * record.
 */
package com.df.sic.task.third.ccrm.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 短信扩展信息
 */
@Data
@TableName("sms_ext_info")
public class SmsExtInfo {
	@TableId(type = IdType.AUTO)
	private Long id;
	private Long smsInfoId;// 短信id
}
