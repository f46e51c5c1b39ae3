package com.df.sic.task.third.ccrm.utils;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.BASE64Encoder;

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
		BASE64Encoder encoder = new BASE64Encoder();
		try {
			return encoder.encode(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			log.error("base64编码失败^errorMsg:{}", e.getMessage());
			return "";
		}
	}

}
