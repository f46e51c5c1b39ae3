/*
 * Holds SMS submission result codes; the only constant, SUCCESS, carries the value "0".
 */
package com.df.sic.task.third.ccrm.enums;

public enum SmsInfoResponseResult {

		/** 提交成功 */
		SUCCESS("0");

		private String value;

		SmsInfoResponseResult(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

	}
