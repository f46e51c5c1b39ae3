// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.common.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.domain.common.config.Method;
import com.df.spi.hospital.api.common.exception.SdkException;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.EscapeUtil;

/**
 * 动态调用 SOAP WebService: 把请求报文 POST 到地址, 返回应答中起止标记之间的文本 (标记为空则返回整个应答);
 * 各调用器共用的按操作名取 Method 与截取起止标记之间的文本
 */
public class ServiceCallerUtil {
    private static final Logger logger = LoggerFactory.getLogger(ServiceCallerUtil.class);

    /** 应答为空或没有起止标记时的返回值 */
    public static final String BLANK = "isBlack";

    private static final String DEFAULT_CONTENT_TYPE = "text/xml; charset=utf-8";

    public static String dynamicCallWsSoap(String url, String soapAction, String xml, String start, String end) {
        return dynamicCallWsSoap(url, soapAction, null, null, xml, start, end);
    }

    public static String dynamicCallWsSoap(String url, String soapAction, String function, String xml, String start, String end) {
        return dynamicCallWsSoap(url, soapAction, null, function, xml, start, end);
    }

    public static String dynamicCallWsSoap(String url, String soapAction, String contentType, String function, String xml,
                                           String start, String end) {
        logger.info("调用WebService^url:{},soapAction:{},function:{}", url, soapAction, function);
        String response = post(url, soapAction, contentType == null || contentType.isEmpty() ? DEFAULT_CONTENT_TYPE : contentType, xml);
        return cut(EscapeUtil.unescapeXml(response), start, end);
    }

    static String cut(String text, String start, String end) {
        String data = text == null || text.trim().isEmpty() ? null : between(text, start, end);
        return data == null ? BLANK : data;
    }

    /** 起止标记之间的文本: 标记为空时为整个文本, 找不到标记时为 null */
    public static String between(String text, String start, String end) {
        if (start == null || start.isEmpty() || end == null || end.isEmpty()) {
            return text;
        }
        int from = text.indexOf(start);
        int to = from < 0 ? -1 : text.indexOf(end, from + start.length());
        return to < 0 ? null : text.substring(from + start.length(), to);
    }

    /** 接口配置中与操作同名的 Method; 没有时为第一个 Method (的副本), 其地址后加 "/操作名" */
    public static Method operationMethod(InterfaceConfig config, String operation) {
        if (config == null || config.getMethod() == null || config.getMethod().isEmpty()) {
            throw new SdkException(500, "未找到接口 " + operation + " 的配置(method)");
        }
        Method method = config.getMethod().stream().filter(m -> m != null && operation.equalsIgnoreCase(m.getName())).findFirst()
                .orElse(null);
        if (method == null) {
            method = BeanUtil.copyProperties(config.getMethod().get(0), Method.class);
            String base = method.getUrl() == null ? "" : method.getUrl();
            method.setUrl(base.endsWith("/") ? base + operation : base + "/" + operation);
        }
        if (method.getUrl() == null || method.getUrl().trim().isEmpty() || method.getUrl().startsWith("/")) {
            throw new SdkException(500, "接口 " + operation + " 没有配置地址");
        }
        return method;
    }

    private static String post(String url, String soapAction, String contentType, String xml) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Content-Type", contentType);
            if (soapAction != null) {
                conn.setRequestProperty("SOAPAction", soapAction);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] b = new byte[8192];
                    for (int n; (n = is.read(b)) > 0; ) {
                        buf.write(b, 0, n);
                    }
                }
            }
            String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            if (status >= 400) {
                logger.error("WebService应答错误^status:{},body:{}", status, body);
                return "";
            }
            return body;
        } catch (Exception e) {
            logger.error("WebService调用失败^url:{},err:{}", url, e.getMessage());
            return "";
        }
    }
}
