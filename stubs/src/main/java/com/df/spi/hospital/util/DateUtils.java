// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * 日期工具: 日期为 yyyy-MM-dd, 日期时间为 yyyy-MM-dd HH:mm:ss (兼容常见变体); 无法解析时返回 null
 */
public class DateUtils {

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private static final DateTimeFormatter[] DATE_PATTERNS = {
            strict("uuuu-M-d"), strict("uuuu/M/d"), strict("uuuu.M.d"), strict("uuuuMMdd"), strict("uuuu年M月d日")
    };

    private static final DateTimeFormatter[] DATE_TIME_PATTERNS = {
            withFraction("uuuu-M-d H:m:s"), withFraction("uuuu/M/d H:m:s"), withFraction("uuuu-M-d'T'H:m:s"),
            strict("uuuu-M-d H:m"), strict("uuuu/M/d H:m"), strict("uuuuMMddHHmmss"), strict("uuuuMMdd HHmmss")
    };

    /**
     * 解析日期(忽略时间部分), 空白或无法解析返回 null
     */
    public static Date parseDate(String text) {
        LocalDate date = toLocalDate(text);
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * 解析日期时间; 只有日期时取当天 0 点; 空白或无法解析返回 null
     */
    public static Date parseDateTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String value = text.trim();
        for (DateTimeFormatter formatter : DATE_TIME_PATTERNS) {
            try {
                return Date.from(LocalDateTime.parse(value, formatter).atZone(ZoneId.systemDefault()).toInstant());
            } catch (DateTimeParseException ignored) {
                // 尝试下一个格式
            }
        }
        return parseDate(value);
    }

    /**
     * 格式化为 yyyy-MM-dd, null 返回空串
     */
    public static String formatDate(Date date) {
        return date == null ? "" : toLocal(date).toLocalDate().format(DATE_FORMAT);
    }

    /**
     * 两个日期相差是否不超过 7 天(任一为 null 返回 false)
     */
    public static boolean isWithinSevenDays(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        long days = ChronoUnit.DAYS.between(toLocal(first).toLocalDate(), toLocal(second).toLocalDate());
        return Math.abs(days) <= 7;
    }

    /**
     * 两个时间相差是否在 months 个月以内(含); 任一为 null 返回 false
     */
    public static boolean differentMonth(Date first, Date second, int months) {
        if (first == null || second == null) {
            return false;
        }
        LocalDateTime a = toLocal(first);
        LocalDateTime b = toLocal(second);
        LocalDateTime earlier = a.isBefore(b) ? a : b;
        LocalDateTime later = a.isBefore(b) ? b : a;
        return !earlier.plusMonths(months).isBefore(later);
    }

    private static LocalDate toLocalDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String value = text.trim();
        LocalDate date = parseLocalDate(value);
        if (date == null) {
            // 带时间的值: 只取日期部分
            for (DateTimeFormatter formatter : DATE_TIME_PATTERNS) {
                try {
                    return LocalDateTime.parse(value, formatter).toLocalDate();
                } catch (DateTimeParseException ignored) {
                    // 尝试下一个格式
                }
            }
        }
        return date;
    }

    private static LocalDate parseLocalDate(String value) {
        for (DateTimeFormatter formatter : DATE_PATTERNS) {
            try {
                return LocalDate.parse(value, formatter);
            } catch (DateTimeParseException ignored) {
                // 尝试下一个格式
            }
        }
        return null;
    }

    private static LocalDateTime toLocal(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    private static DateTimeFormatter strict(String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withResolverStyle(ResolverStyle.STRICT);
    }

    private static DateTimeFormatter withFraction(String pattern) {
        return new DateTimeFormatterBuilder()
                .appendPattern(pattern)
                .optionalStart()
                .appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true)
                .optionalEnd()
                .toFormatter()
                .withResolverStyle(ResolverStyle.STRICT);
    }
}
