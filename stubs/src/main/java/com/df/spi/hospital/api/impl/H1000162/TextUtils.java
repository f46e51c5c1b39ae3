// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H1000162;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 病历文本解析: 末次月经、不孕类型/年限、基础超声卵泡数
 */
public class TextUtils {

    private static final String NO_INFERTILITY_INFO = "未检测到不孕信息";

    private static final String NUM = "(\\d+|[零一二两三四五六七八九十]+)";

    private static final Pattern LMP_FULL = Pattern.compile(
            "(?i)(?:LMP|末次月经|末次月经时间)[^0-9\\n]{0,6}?(\\d{4})\\s*[-/.年]\\s*(\\d{1,2})\\s*[-/.月]\\s*(\\d{1,2})");
    private static final Pattern LMP_COMPACT = Pattern.compile(
            "(?i)(?:LMP|末次月经|末次月经时间)[^0-9\\n]{0,6}?(\\d{4})(\\d{2})(\\d{2})(?!\\d)");
    private static final Pattern LMP_NO_YEAR = Pattern.compile(
            "(?i)(?:LMP|末次月经|末次月经时间)[^0-9\\n]{0,6}?(?<!\\d)(\\d{1,2})\\s*[-/.月]\\s*(\\d{1,2})(?!\\d)");

    private static final Pattern INFERTILITY_YEARS_AFTER = Pattern.compile(
            "(?:未孕|不孕|不育|未育|未怀孕|未再孕)[^，。；,;.\\d零一二两三四五六七八九十]{0,6}" + NUM + "\\s*[+余多]?\\s*年");
    private static final Pattern INFERTILITY_YEARS_BEFORE = Pattern.compile(
            "(?:未避孕|同居|性生活正常|结婚|婚后)[^，。；,;.\\d零一二两三四五六七八九十]{0,6}" + NUM
                    + "\\s*[+余多]?\\s*年[^，。；,;]{0,6}?(?:未孕|不孕|未怀孕|未育)");

    private static final Pattern SECONDARY = Pattern.compile("继发(?:性)?不孕");
    private static final Pattern PRIMARY = Pattern.compile("原发(?:性)?不孕");
    private static final Pattern NOT_PREGNANT = Pattern.compile("未孕|不孕|不育|未怀孕");
    private static final Pattern GRAVIDITY = Pattern.compile("(?:(?<![A-Za-z])G|孕次?)\\s*[:：]?\\s*(\\d+)(?!\\s*[年月天周个次])");

    private static final Pattern FOLLICLE_KEYWORD = Pattern.compile(
            "(大|中|小)(?:卵泡|泡)\\s*[:：]?\\s*x?\\s*" + NUM + "\\s*(?:个|枚)?");
    private static final Pattern FOLLICLE_KEYWORD_AFTER = Pattern.compile(NUM + "\\s*(?:个|枚)\\s*(大|中|小)(?:卵泡|泡)");
    private static final Pattern FOLLICLE_SIZE = Pattern.compile(
            "(<=|>=|<|>)?\\s*(\\d+(?:\\.\\d+)?)\\s*(?:-\\s*(\\d+(?:\\.\\d+)?)\\s*)?mm");
    private static final Pattern FOLLICLE_COUNT = Pattern.compile(NUM + "\\s*(?:个|枚)|x\\s*(\\d+)(?!\\s*(?:\\.|\\d|mm|cm))");
    private static final Pattern FOLLICLE_TRIPLE = Pattern.compile(
            "^\\s*(\\d+)\\s*[/,，、]\\s*(\\d+)\\s*[/,，、]\\s*(\\d+)\\s*$");

    /**
     * 从现病史中提取末次月经日期(yyyy-MM-dd); 未找到返回 null
     */
    public static String extractLMPDate(String text) {
        if (isBlank(text)) {
            return null;
        }
        for (Pattern pattern : new Pattern[]{LMP_FULL, LMP_COMPACT}) {
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                String date = toDate(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));
                if (date != null) {
                    return date;
                }
            }
        }
        // 只有月日: 取不晚于今天的最近一次
        Matcher noYear = LMP_NO_YEAR.matcher(text);
        LocalDate today = LocalDate.now();
        while (noYear.find()) {
            int month = Integer.parseInt(noYear.group(1));
            int day = Integer.parseInt(noYear.group(2));
            String date = toDate(today.getYear(), month, day);
            if (date != null && LocalDate.parse(date).isAfter(today)) {
                date = toDate(today.getYear() - 1, month, day);
            }
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /**
     * 判断不孕类型: 原发不孕 / 继发不孕; 无法判断时返回 "未检测到不孕信息"
     */
    public static String extractInfertilityType(String text) {
        if (isBlank(text)) {
            return NO_INFERTILITY_INFO;
        }
        if (SECONDARY.matcher(text).find()) {
            return "继发不孕";
        }
        if (PRIMARY.matcher(text).find()) {
            return "原发不孕";
        }
        if (NOT_PREGNANT.matcher(text).find()) {
            // 有未孕描述时按孕次判断: 从未妊娠为原发, 曾妊娠为继发
            Matcher gravidity = GRAVIDITY.matcher(text);
            if (gravidity.find()) {
                return Integer.parseInt(gravidity.group(1)) > 0 ? "继发不孕" : "原发不孕";
            }
        }
        return NO_INFERTILITY_INFO;
    }

    /**
     * 提取不孕年限(年), 如 "未避孕未孕3年"、"同居2年未孕"; 未找到返回 null
     */
    public static Integer extractInfertilityYears(String text) {
        if (isBlank(text)) {
            return null;
        }
        Matcher after = INFERTILITY_YEARS_AFTER.matcher(text);
        if (after.find()) {
            Integer years = toNumber(after.group(1));
            if (years != null) {
                return years;
            }
        }
        Matcher before = INFERTILITY_YEARS_BEFORE.matcher(text);
        if (before.find()) {
            return toNumber(before.group(1));
        }
        return null;
    }

    /**
     * 不孕年限 = 病历中记录的年限 + 病历日期至今的时长(年), 保留 1 位小数
     */
    public static double calculateInfertilityDuration(Integer infertilityYears, LocalDate recordDate) {
        BigDecimal years = BigDecimal.valueOf(infertilityYears == null ? 0 : infertilityYears);
        LocalDate now = LocalDate.now();
        if (recordDate == null || recordDate.isAfter(now)) {
            return years.setScale(1, RoundingMode.HALF_UP).doubleValue();
        }
        Period period = Period.between(recordDate, now);
        int totalMonths = period.getYears() * 12 + period.getMonths();
        BigDecimal extra = BigDecimal.valueOf(totalMonths).divide(BigDecimal.valueOf(12), 10, RoundingMode.HALF_UP);
        return years.add(extra).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 解析单侧卵巢的卵泡数: [大(≥10mm), 中(5~9mm), 小(<5mm)];
     * 支持 "大卵泡2个"、"≥10mm 1个，5-9mm 3个"、"1/3/5" 等写法; 无法解析时各项为 null
     */
    public static Integer[] parseFollicleCounts(String text) {
        Integer[] result = new Integer[3];
        if (isBlank(text)) {
            return result;
        }
        String s = normalize(text);
        int[] counts = new int[3];
        boolean found = false;

        Matcher triple = FOLLICLE_TRIPLE.matcher(s);
        if (triple.matches()) {
            return new Integer[]{Integer.valueOf(triple.group(1)), Integer.valueOf(triple.group(2)), Integer.valueOf(triple.group(3))};
        }

        for (String segment : s.split("[，,；;。、\\n\\r]+")) {
            if (addKeywordCounts(FOLLICLE_KEYWORD.matcher(segment), 1, 2, counts)
                    | addKeywordCounts(FOLLICLE_KEYWORD_AFTER.matcher(segment), 2, 1, counts)) {
                found = true;
                continue;
            }

            List<int[]> spans = new ArrayList<>();
            List<Integer> categories = new ArrayList<>();
            Matcher size = FOLLICLE_SIZE.matcher(segment);
            while (size.find()) {
                // 形如 12x10mm 的径线只认其后的个数
                boolean dimension = segment.substring(0, size.start()).trim().endsWith("x");
                spans.add(new int[]{size.start(), size.end(), dimension ? 1 : 0});
                categories.add(sizeCategory(size.group(1), size.group(2), size.group(3)));
            }
            for (int i = 0; i < spans.size(); i++) {
                int end = i + 1 < spans.size() ? spans.get(i + 1)[0] : segment.length();
                Integer count = findCount(segment.substring(spans.get(i)[1], end));
                if (count == null && spans.size() == 1 && spans.get(i)[2] == 0) {
                    count = findCount(segment.substring(0, spans.get(i)[0]));
                }
                if (count != null) {
                    counts[categories.get(i)] += count;
                    found = true;
                }
            }
        }

        if (!found && s.contains("卵泡") && (s.contains("未见") || s.contains("无"))) {
            found = true;
        }
        if (found) {
            for (int i = 0; i < 3; i++) {
                result[i] = counts[i];
            }
        }
        return result;
    }

    /** "大卵泡2个" / "2个大卵泡" 写法的个数累加到 counts[大/中/小]; 有这种写法时为 true */
    private static boolean addKeywordCounts(Matcher matcher, int keywordGroup, int countGroup, int[] counts) {
        boolean found = false;
        while (matcher.find()) {
            Integer count = toNumber(matcher.group(countGroup));
            if (count != null) {
                counts[category(matcher.group(keywordGroup))] += count;
                found = true;
            }
        }
        return found;
    }

    private static Integer findCount(String text) {
        Matcher count = FOLLICLE_COUNT.matcher(text);
        if (!count.find()) {
            return null;
        }
        return count.group(1) != null ? toNumber(count.group(1)) : toNumber(count.group(2));
    }

    private static int category(String keyword) {
        return "大".equals(keyword) ? 0 : "中".equals(keyword) ? 1 : 2;
    }

    private static int sizeCategory(String operator, String value, String upper) {
        double size = Double.parseDouble(value);
        if (upper != null) {
            size = (size + Double.parseDouble(upper)) / 2;
        } else if (operator != null && operator.startsWith("<")) {
            size = "<".equals(operator) ? size - 0.5 : size;
        }
        return size >= 10 ? 0 : size >= 5 ? 1 : 2;
    }

    private static String normalize(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '０' && c <= '９') {
                sb.append((char) (c - '０' + '0'));
            } else if (c == '＞') {
                sb.append('>');
            } else if (c == '＜') {
                sb.append('<');
            } else if (c == '≥') {
                sb.append(">=");
            } else if (c == '≤') {
                sb.append("<=");
            } else if (c == '－' || c == '—' || c == '–' || c == '~' || c == '～' || c == '至' || c == '到') {
                sb.append('-');
            } else if (c == 'Ｘ' || c == 'ｘ' || c == 'X' || c == '×' || c == '*' || c == '＊') {
                sb.append('x');
            } else if (c == 'Ｍ' || c == 'ｍ' || c == 'M') {
                sb.append('m');
            } else if (c == 'ｃ' || c == 'C') {
                sb.append('c');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static Integer toNumber(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        if (Character.isDigit(text.charAt(0))) {
            try {
                return Integer.valueOf(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        String digits = "零一二三四五六七八九";
        int value = 0;
        int current = 0;
        for (char c : text.toCharArray()) {
            if (c == '十') {
                value += (current == 0 ? 1 : current) * 10;
                current = 0;
            } else if (c == '两') {
                current = 2;
            } else {
                int d = digits.indexOf(c);
                if (d < 0) {
                    return null;
                }
                current = d;
            }
        }
        return value + current;
    }

    private static String toDate(int year, int month, int day) {
        try {
            return LocalDate.of(year, month, day).toString();
        } catch (DateTimeException e) {
            return null;
        }
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
