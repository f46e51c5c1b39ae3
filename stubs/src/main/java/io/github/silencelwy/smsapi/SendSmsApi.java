// Stand-in for the SMS gateway client io.github.silencelwy.smsapi (not served by Maven Central): only the members the service calls.
package io.github.silencelwy.smsapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import io.github.silencelwy.smsapi.vo.MessageSendResVo;
import io.github.silencelwy.smsapi.vo.SmsResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Set;

/**
 * 模板短信发送: POST JSON {templateCode, phones, params} 到网关地址, 请求头带 apiKey/accessKey, 应答 {code, msg, requestId, data}
 */
public final class SendSmsApi {

    private final String url;
    private final String apiKey;
    private final String accessKey;

    private SendSmsApi(String url, String apiKey, String accessKey) {
        this.url = url;
        this.apiKey = apiKey;
        this.accessKey = accessKey;
    }

    public static SendSmsApi getInstance(String url, String apiKey, String accessKey) {
        return new SendSmsApi(url, apiKey, accessKey);
    }

    /** 无参模板短信 */
    public SmsResponse<MessageSendResVo> send(String templateCode, Set<String> phones) {
        return post(templateCode, null, phones);
    }

    /** 带变量的模板短信, 各号码变量值相同 */
    public SmsResponse<MessageSendResVo> sendHasVar(String templateCode, LinkedList<String> params, Set<String> phones) {
        return post(templateCode, params, phones);
    }

    private SmsResponse<MessageSendResVo> post(String templateCode, LinkedList<String> params, Set<String> phones) {
        JSONObject body = new JSONObject();
        body.put("templateCode", templateCode);
        body.put("phones", phones);
        body.put("params", params);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("apiKey", apiKey);
            conn.setRequestProperty("accessKey", accessKey);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                byte[] b = new byte[4096];
                for (int n; in != null && (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            SmsResponse<MessageSendResVo> response = JSON.parseObject(new String(buf.toByteArray(), StandardCharsets.UTF_8),
                    new TypeReference<SmsResponse<MessageSendResVo>>() { });
            return response != null ? response : failed(status, "empty response");
        } catch (Exception e) {
            return failed(-1, e.getMessage());
        }
    }

    private static SmsResponse<MessageSendResVo> failed(int code, String msg) {
        SmsResponse<MessageSendResVo> response = new SmsResponse<>();
        response.setCode(code);
        response.setMsg(msg);
        return response;
    }
}
