// Stand-in for the maker's common library (com.df.sic.common), which can't be had: only the members this service uses.
package com.df.sic.common.util.date;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * LocalDate 工具
 */
public class LocalDateUtils {

    /** yyyy-MM-dd */
    public static LocalDate parseDate(String str) {
        return LocalDate.parse(str, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    }
}
