/*
 * Maps message-type codes to a label and an action string, falling back to EMPTY when a code
 * matches no other type.
 */
package com.df.sic.task.third.ccrm.enums;

public enum SmsInfoType {
	
	
	SEND("0","短信","send"),
	POINT_TO_POINT("1","点对点","p2p"),
	TEMPLATE("2","模版","template"),
	/**
	 * EMPTY has null text and action, so any caller that gets it back must handle null from
	 * getText and getAction.
	 */
	EMPTY("",null,null);

	private String value;
	private String text;
	private String action;
	
	private SmsInfoType(String value, String text,String action) {
		this.value = value;
		this.text = text;
		this.action = action;
	}
	
	/**
	 * Compares each constant's value to the argument with equals, so a null argument matches
	 * nothing and returns EMPTY instead of throwing; "1" gives POINT_TO_POINT, "9" gives EMPTY.
	 */
	public static SmsInfoType getByValue(String value) {
		for(SmsInfoType smsInfoType:values()) {
			if(smsInfoType.value.equals(value)) {
				return smsInfoType;
			}
		}
		return EMPTY;
	}

	public String getAction() {
		return action;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
	
	
}
