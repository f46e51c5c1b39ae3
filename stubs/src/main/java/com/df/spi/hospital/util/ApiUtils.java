// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.df.spi.hospital.api.MqDataParser;
import com.df.spi.hospital.api.RemoteInterfaceCaller;
import com.df.spi.hospital.api.impl.common.CommonMqDataParser;
import com.df.spi.hospital.api.impl.common.CommonRemoteInterfaceCaller;

/**
 * 按医院编码取调用器与解析器: 有 api.impl.H{code}.H{code}RemoteInterfaceCaller / H{code}MqDataParser 时用它, 否则用通用实现
 */
public class ApiUtils {

    private static final String IMPL_PACKAGE = "com.df.spi.hospital.api.impl.";
    private static final Map<String, RemoteInterfaceCaller> CALLERS = new ConcurrentHashMap<>();
    private static final Map<String, MqDataParser> PARSERS = new ConcurrentHashMap<>();

    public static RemoteInterfaceCaller getRemoteInterfaceCaller(String hospitalCode) {
        return CALLERS.computeIfAbsent(String.valueOf(hospitalCode),
                code -> create(code, "RemoteInterfaceCaller", RemoteInterfaceCaller.class, new CommonRemoteInterfaceCaller()));
    }

    public static MqDataParser getMqDataParser(String hospitalCode) {
        return PARSERS.computeIfAbsent(String.valueOf(hospitalCode),
                code -> create(code, "MqDataParser", MqDataParser.class, new CommonMqDataParser()));
    }

    private static <T> T create(String code, String suffix, Class<T> type, T common) {
        try {
            Class<?> clazz = Class.forName(IMPL_PACKAGE + "H" + code + ".H" + code + suffix);
            if (type.isAssignableFrom(clazz)) {
                return type.cast(clazz.newInstance());
            }
        } catch (ClassNotFoundException ignored) {
            // 该医院没有专用实现
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("无法创建 H" + code + suffix, e);
        }
        return common;
    }
}
