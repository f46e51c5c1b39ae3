/*
 * Holds one record of six String values with no validation or conversion, read and written through
 * the accessors below, while Lombok's @Data adds equals, hashCode and toString over all six
 * fields.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import lombok.Data;

/**
 * Lombok skips any getter or setter whose name already exists, so the hand-written accessors below
 * are the ones in effect.
 */
@Data
public class CHKURLDATA {
	
	private String ID;

	private String TESTNO;

	private String IMGSUBNO;

	private String IMGCODE;

	private String IMGURL;

	/**
	 * Stored as raw text; nothing here parses or checks its format.
	 */
	private String UPDTIM;

	public String getID() {
		return ID;
	}

	public String getTESTNO() {
		return TESTNO;
	}

	public String getIMGSUBNO() {
		return IMGSUBNO;
	}

	public String getIMGCODE() {
		return IMGCODE;
	}

	public String getIMGURL() {
		return IMGURL;
	}

	public String getUPDTIM() {
		return UPDTIM;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setTESTNO(String TESTNO) {
		this.TESTNO = TESTNO;
	}

	public void setIMGSUBNO(String IMGSUBNO) {
		this.IMGSUBNO = IMGSUBNO;
	}

	public void setIMGCODE(String IMGCODE) {
		this.IMGCODE = IMGCODE;
	}

	public void setIMGURL(String IMGURL) {
		this.IMGURL = IMGURL;
	}

	public void setUPDTIM(String UPDTIM) {
		this.UPDTIM = UPDTIM;
	}

}
