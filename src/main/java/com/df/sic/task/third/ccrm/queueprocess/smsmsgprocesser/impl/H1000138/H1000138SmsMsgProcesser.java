/*
 * Sends a queued SMS as a JSON POST body built from a text template and turns the raw reply into
 * an SmsInfoResponse. excuteSendSms calls send, which fills the template placeholders from the
 * message and the configured serviceCode and posts the result to the configured url. The reply
 * string then goes to getResponse. getResponse reports success only when the reply contains the
 * escaped errCode-zero fragment. In every other case, including a null reply, it builds a new
 * response with OTHER_ERROR status. executeParamMap overrides the parent hook by serializing a
 * parameter map to JSON with fastjson.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H1000138;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.domain.entity.sms.SmsInfo;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 通过推送接口发送短信
 */
@Component
@Data
public class H1000138SmsMsgProcesser extends AbstractSmsMsgProcesser {
    private final static Logger log = LoggerFactory.getLogger(H1000138SmsMsgProcesser.class);
    /**
     * 调用方接口地址
     */
    @Value("${dfinfo.sms.url:http://203.0.113.20:10082/sample-hospitalpub-webapp/hospital/push/pushmessage?" +
            "token=YOUR_TOKEN}")
    private String url;

    /**
     * 调用方serviceCode
     */
    @Value("${dfinfo.sms.serviceCode:SERVICE_CODE}")
    private String serviceCode;

    /**
     * 短信入参模板
     */
    @Value("${dfinfo.sms.template:{\n" +
            "  \"appCode\": \"sample-app-01\",\n" +
            "  \"hospitalNo\": \"sample-app-01\",\n" +
            "  \"noticeTemplateCode\": \"{templateId}\",\n" +
            "  \"pushCode\": \"\",\n" +
            "  \"sendUserInfoDto\": {\n" +
            "    \"aliUserId\": \"\",\n" +
            "    \"jhUseId\": \"\",\n" +
            "    \"mail\": \"\",\n" +
            "    \"objectId\": \"\",\n" +
            "    \"openId\": \"\",\n" +
            "    \"phone\": \"{sms}\",\n" +
            "    \"pushDeviceToken\": \"\",\n" +
            "    \"pushPlatType\": \"\",\n" +
            "    \"unionID\": \"\",\n" +
            "    \"xcxAliUserId\": \"\",\n" +
            "    \"xcxOpenId\": \"\"\n" +
            "  },\n" +
            "  \"serviceCode\": \"{serviceCode}\",\n" +
            "  \"templateParam\": {templateParam},\n" +
            "  \"thirdExparams\": {},\n" +
            "  \"versionName\": \"\"\n" +
            "}\n" +
            "}")
    private String template;

    /**
     * The raw reply is logged before parsing, so the exact gateway text is kept for failed sends.
     * The result is never null, because getResponse builds a response on every path.
     */
    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}", msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }
    @Override
    public String executeParamMap(Map<String, String> paramMap, SmsInfo smsInfo) {
        // A null map yields null instead of the text "null". An empty map serializes to {}.
        if (paramMap == null) {
            return null;
        }
        return JSON.toJSONString(paramMap);
    }

    public static void main(String[] args) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("a","a");
        p.put("b","cc");
        String s =new H1000138SmsMsgProcesser().executeParamMap(p,null);
        System.out.println(s);
    }

    /**
     * The filled template is posted as-is. It is only valid JSON if templateParams is itself a
     * JSON value, because {templateParam} is inserted without surrounding quotes.
     */
    public String send(SmsQueueMessageDTO msg) {
        String param = getParam(msg);
        return HttpUtils.doPost(url, param);
    }

    /**
     * 获取发送短信入参
     */
    private String getParam(SmsQueueMessageDTO msg) {
        // String.replace swaps every occurrence of each placeholder. A null templateId, mobile or
        // templateParams makes replace throw NullPointerException, which propagates out of send.
        String param = template;
        param = param.replace("{templateId}", msg.getTemplateId());
        param = param.replace("{sms}", msg.getMobile());
        param = param.replace("{serviceCode}", serviceCode);
        // For example, templateParams {"name":"x"} produces "templateParam": {"name":"x"} in the
        // body, an embedded object rather than a string.
        param = param.replace("{templateParam}", msg.getTemplateParams());
        return param;
    }

    public SmsInfoResponse getResponse(String responseStr) {
        SmsInfoResponse response;
        if (responseStr != null) {
            try {
                // The Java literal matches the text \"errCode\":0 with backslash-escaped quotes,
                // so success is detected only when the reply carries that fragment in escaped
                // form, as inside a JSON string. A reply with plain quotes or a space after the
                // colon falls to the error branch.
                if(responseStr.contains("\\\"errCode\\\":0")){
                    // The shared SUCCESS instance is returned rather than a new object.
                    response = SmsInfoResponse.SUCCESS;
                }else {
                    log.error("发送短信失败^res:{}", responseStr);
                    response = new SmsInfoResponse();
                    response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
                }
            } catch (Exception e) {
                log.error("格式化短信返回内容失败^msg:{},err:{}, res:{}", e.getMessage(), e.getStackTrace(), responseStr);
                response = new SmsInfoResponse();
                response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            }
        } else {
            // A null reply from doPost is treated as an error and is not passed on as null.
            response = new SmsInfoResponse();
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            log.error("发送失败-2^errorMsg:{}", responseStr);
        }
        return response;
    }

}
