package com.df.sic.task.third.ccrm.enums;

public enum SmsInfoResponseResult {

		SUCCESS("0","提交成功");

		private String value;
		private String text;

		SmsInfoResponseResult(String value, String text) {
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
