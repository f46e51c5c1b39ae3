/*
 * Lists the send states of a message, each pairing a stored string code with its Chinese label; it
 * offers no lookup from a code back to its constant.
 */
package com.df.sic.task.third.ccrm.enums;

public enum  SmsInfoRsflag {
	
		NOT("0","未发送"),
		SUCCESS("1","已发送"),
		FAIL("2","发送失败"),
		PROCESS("3","处理中"),
		VALID_FAILED("4","校验失败");

		private String value;
		private String text;
		
		SmsInfoRsflag(String value, String text) {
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
