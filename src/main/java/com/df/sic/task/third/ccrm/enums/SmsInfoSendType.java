package com.df.sic.task.third.ccrm.enums;

public enum SmsInfoSendType {

		PERSON("0","发送短信(SMS)");

		private String value;
		private String text;

		SmsInfoSendType(String value, String text) {
			this.value = value;
			this.text = text;
		}

		public String getValue() {
			return value;
		}

		public String getText() {
			return text;
		}

	}
