// Stand-in for the maker's common library (com.df.sic.common), which can't be had: only the members this service uses.
package com.df.sic.common.util.date;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import cn.hutool.core.date.DateUtil;

/**
 * 日期工具
 */
public class DateUtils {

    public static String format(Date date, String pattern) {
        return DateUtil.format(date, pattern);
    }

    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String formatTime(Date date) {
        return format(date, "HH:mm:ss");
    }

    public static String formatDateTime(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    /** 识别常见日期/时间格式 */
    public static Date parseDate(String str) {
        return DateUtil.parse(str);
    }

    public static LocalDateTime dateToLocalDateTime(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }
}
