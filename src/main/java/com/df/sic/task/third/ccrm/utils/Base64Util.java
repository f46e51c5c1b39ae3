/*
 * Turns a string into MIME-style Base64 of its UTF-8 bytes, with output lines of at most 76
 * characters; null input gives null.
 */
package com.df.sic.task.third.ccrm.utils;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Base64;

/**
 * base64编码
 * 
 */
public class Base64Util {
	private static final Logger log = LoggerFactory.getLogger(Base64Util.class);

	/**
	 * <p>
	 * Encoder
	 * </p>
	 *
	 */
	public static String encode(String s) {
		if (s == null) {
			return null;
		}
		// The line separator is a bare newline rather than the MIME default CRLF.
		Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});
		try {
			return encoder.encodeToString(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			log.error("base64编码失败^errorMsg:{}", e.getMessage());
			return "";
		}
	}

}
