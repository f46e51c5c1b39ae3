/*
 * Sends one queued SMS message: it fills a JSON request template with the message's code, the
 * current timestamp, the mobile number and the text, posts it to a configured URL, and maps the
 * reply to an SmsInfoResponse. excuteSendSms calls send and then getResponse. send catches any
 * HTTP exception and returns an empty string, which getResponse then treats as a failure. The URL
 * and the template are both injected properties with built-in defaults.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100084;

import com.alibaba.fastjson.JSON;
import com.df.sic.common.util.date.DateUtils;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Data
@EqualsAndHashCode
@ToString
public class H100084SmsMsgProcesser extends AbstractSmsMsgProcesser {
    private final static Logger log = LoggerFactory.getLogger(H100084SmsMsgProcesser.class);


    /**
     * Endpoint for the POST request; the dfinfo.sms.url property replaces this default when it is
     * set.
     */
    @Value("${dfinfo.sms.url:http://203.0.113.28:16001/winninghiip}")
    private String url;

    /**
     * Default request body with four brace placeholders that send replaces as plain text; a custom
     * template must keep those exact tokens, or the values are never inserted.
     */
    @Value("${dfinfo.sms.paramTemplate:{\"Request\": {\n" +
            "        \"Head\": {\n" +
            "            \"LicId\": \"YOUR_LIC_ID\",\n" +
            "            \"OrgId\": \"600013\",\n" +
            "            \"RecAppId\": \"600013\",\n" +
            "            \"ContentType\": \"text/json\",\n" +
            "            \"AppId\": \"YOUR_APP_ID\",\n" +
            "            \"Version\": \"1.1\",\n" +
            "            \"TranCode\": \"MES0101\",\n" +
            "            \"ServiceVersion\": \"1.0\",\n" +
            "            \"RecOrgId\": \"\",\n" +
            "            \"Timestamp\": \"{time}\",\n" +
            "            \"MessageId\": \"{code}\"\n" +
            "        },\n" +
            "        \"Body\": {\n" +
            "            \"DataItem\": {\n" +
            "                \"employeeId\": \"\",\n" +
            "                \"employeename\": \"\",\n" +
            "                \"contactNo\": \"{mobile}\",\n" +
            "                \"notice\": \"{content}\"\n" +
            "            }\n" +
            "        }\n" +
            "    }\n" +
            "}}")
    private String paramTemplate;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {

        log.info("执行发送短信^msg:{}", msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }

    public String send(SmsQueueMessageDTO msg) {

        // The code, mobile and content values are escaped by jsonText before insertion, so quotes
        // or backslashes in them cannot break the JSON. The timestamp goes in unescaped, as
        // DateUtils formats it.
        String param = paramTemplate.replace("{code}", jsonText(msg.getSmsCode()))
                .replace("{time}", DateUtils.formatDateTime(new Date()))
                .replace("{mobile}", jsonText(msg.getMobile()))
                .replace("{content}", jsonText(msg.getContent()));

        try {
            String responseStr = HttpUtils.doPost(url, param);
            log.info("发送短信请求成功,返回信息^responseStr:{}", responseStr);
            return responseStr;
        } catch (Exception e) {
            // Any failure of the post is logged and turned into an empty string, so the caller
            // gets a failure response instead of an exception.
            log.error("短信发送失败^errorMsg:{}", e.getMessage());
            return "";
        }
    }

    /**
     * Returns the JSON-escaped form of a string without its surrounding quotes: for a"b,
     * toJSONString gives "a\"b", and the substring drops the first and last characters, leaving
     * a\"b.
     */
    private static String jsonText(String value) {
        if (value == null) {
            return null;
        }
        String quoted = JSON.toJSONString(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    public SmsInfoResponse getResponse(String responseStr) {
        // Success is detected by a plain substring match, so the reply must contain
        // "AckCode":"100" with no whitespace around the colon. A null reply, the empty string from
        // a failed post, or any other code gives OTHER_ERROR.
        if (responseStr != null && responseStr.contains("\"AckCode\":\"100\"")) {
            // Returns the shared SUCCESS constant, not a new object.
            return SmsInfoResponse.SUCCESS;
        } else {
            SmsInfoResponse response = new SmsInfoResponse();
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            log.error("发送失败-2^errorMsg:{}", responseStr);
            return response;
        }
    }

}
