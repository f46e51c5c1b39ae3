/*
 * Generates codes that start with the current time as yyyyMMddHHmmssSSS, which is 17 digits,
 * followed by a short random suffix.
 */
package com.df.sic.task.third.ccrm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsCodeUtils {
    /*每次生成生成20位验证码*/
    public static String generate20() {
        String res = getDateStr();
        // 17 timestamp digits plus 3 characters give 20 characters.
        return res + CreateIdByUUID.createId().substring(0, 3);
    }

    public static String generateNumber() {
        String res = getDateStr();
        // 0 to 999 without zero padding, so the code is 18 to 20 digits long; for example, 7 adds
        // only "7".
        int random = (int) (Math.random() * 1000);
        return res + random + "";
    }

    private static String getDateStr() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return sdf.format(new Date());
    }
}
