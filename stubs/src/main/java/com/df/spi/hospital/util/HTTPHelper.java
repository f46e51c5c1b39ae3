// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP 请求工具(HttpURLConnection): 返回响应体文本, 非 2xx 时返回错误响应体
 */
public class HTTPHelper {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    public static String sendPOST(String apiUrl, String data, Map<String, String> headers, String encoding) throws IOException {
        return send("POST", apiUrl, data, headers, encoding);
    }

    public static String sendGet(String apiUrl, Map<String, String> headers, String encoding) throws IOException {
        return send("GET", apiUrl, null, headers, encoding);
    }

    private static String send(String method, String apiUrl, String data, Map<String, String> headers, String encoding) throws IOException {
        String charset = encoding == null || encoding.isEmpty() ? "UTF-8" : encoding;
        HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue() == null ? "" : header.getValue());
                    }
                }
            }
            if (data != null) {
                byte[] body = data.getBytes(charset);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                    out.flush();
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 200 && status < 300 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status + " " + conn.getResponseMessage() + ": " + apiUrl);
            }
            try (InputStream is = in) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = is.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), charset);
            }
        } finally {
            conn.disconnect();
        }
    }
}
