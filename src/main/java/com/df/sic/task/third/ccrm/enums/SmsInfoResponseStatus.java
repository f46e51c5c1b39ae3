/*
 * Maps response codes, held as strings, to their Chinese descriptions, and looks up a code's
 * description by scanning the constants in order.
 */
package com.df.sic.task.third.ccrm.enums;

public enum  SmsInfoResponseStatus {
		
		FORMAT_ERROR("1","消息包格式错误"),
		IP_ERROR("2","IP鉴权错误"),
		PASSWORD_ERROR("3","账号密码不正确"),
		VERSION_ERROR("4","版本号错误"),
		OTHER_ERROR("5","其它错误"),
		AP_ERROR("6","接入点错误（如账户本身开的是CMPP接入）"),
		ACCOUNT_STATUS_ERROR("7","账号状态异常（账号已停用）"),
		CONNET_MORE("21","连接过多"),
		SYSTEM_ERROR("100","系统内部错误，一般情况下例如：提交手机号码为 电信，但是该账号没用可用的电信接出点"),
		MOBILE_MORE("102","单次提交的号码数过多（建议200以内）"),
		SUCCESS("0","成功"),
		FAIL("11","请求错误"),
		VALID_FAIL("601","校验错误");
		
		private String value;
		private String text;
		
		private SmsInfoResponseStatus(String value,String text) {
			this.value = value;
			this.text = text;
		}

		public String getValue() {
			return value;
		}

		public String getText() {
			return text;
		}
		
		/**
		 * Returns an empty string for both null and an unknown code, so callers cannot tell the
		 * two apart; for example "21" yields the too-many-connections text, while "99" yields "".
		 */
		public static String getTextByValue(String value) {
			if(value == null) {
				return "";
			}
			for(SmsInfoResponseStatus smsInfoResponseStatus:values()) {
				if(smsInfoResponseStatus.getValue().equals(value)) {
					return smsInfoResponseStatus.getText();
				}
			}
			return "";
		}

	}
