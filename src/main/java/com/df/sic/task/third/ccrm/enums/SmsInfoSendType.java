/*
 * Holds SMS send-type codes; the only constant, PERSON, carries the value "0".
 */
package com.df.sic.task.third.ccrm.enums;

public enum SmsInfoSendType {

		/** 发送短信(SMS) */
		PERSON("0");

		private String value;

		SmsInfoSendType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

	}
