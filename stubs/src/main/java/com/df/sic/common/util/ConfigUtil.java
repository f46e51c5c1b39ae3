// Stand-in for the maker's common library (com.df.sic.common), which can't be had: only the members this service uses.
package com.df.sic.common.util;

import java.util.Arrays;
import java.util.List;

import org.springframework.core.env.Environment;

/**
 * 静态读取 Spring 配置 (可在静态初始化中使用); Environment 由 ConfigUtilEnvironmentPostProcessor 在启动时放入
 */
public class ConfigUtil {

    private static volatile Environment environment;

    static void setEnvironment(Environment env) {
        environment = env;
    }

    public static String get(String key) {
        return get(key, null);
    }

    public static String get(String key, String defaultValue) {
        String value = environment == null ? System.getProperty(key) : environment.getProperty(key);
        return value == null ? defaultValue : value;
    }

    /** 逗号分隔的值 */
    public static List<String> getList(String key, List<String> defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Arrays.asList(value.split("\\s*,\\s*"));
    }

    public static boolean getBoolean(String key, Boolean defaultValue) {
        String value = get(key);
        return value == null ? Boolean.TRUE.equals(defaultValue) : Boolean.parseBoolean(value.trim());
    }
}
