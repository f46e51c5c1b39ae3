/*
 * Sends one queued SMS as a form POST to a configured endpoint and turns the reply into an
 * SmsInfoResponse. excuteSendSms calls send to build the fields and post them, then hands the raw
 * reply text to getResponse to classify it. The fixed form fields come from properties injected at
 * startup, each with a default.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100077;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.common.util.date.DateUtils;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.domain.entity.sms.SmsInfo;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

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
public class H100077SmsMsgProcesser extends AbstractSmsMsgProcesser {
    private final static Logger log = LoggerFactory.getLogger(H100077SmsMsgProcesser.class);


    @Value("${dfinfo.sms.url:http://172.31.2.208:7071/ims-web/message/send}")
    private String url;

    @Value("${dfinfo.sms.hospitalId:10534}")
    private String hospitalId;

    @Value("${dfinfo.sms.sendType:0}")
    private String sendType;

    @Value("${dfinfo.sms.templateCode:858457}")
    private String templateCode;

    @Value("${dfinfo.sms.companyCode:82714}")
    private String companyCode;

    /**
     * Defaults to an empty string when the property is unset, so the toName field is still posted.
     */
    @Value("${dfinfo.sms.toName:}")
    private String toName;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {

        log.info("执行发送短信^msg:{}", msg);
        // The post happens before parsing, so a reply that cannot be parsed is only logged and
        // reported as a failure; the message is not resent here.
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }

    @Override
    public String executeParamMap(Map<String, String> paramMap, SmsInfo smsInfo) {
        if (paramMap == null) {
            return null;
        }
        return JSON.toJSONString(paramMap);
    }

    public String send(SmsQueueMessageDTO msg) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("hospitalId", hospitalId);
        paramMap.put("sendType", sendType);
        paramMap.put("templateCode", templateCode);
        paramMap.put("companyCode", companyCode);
        paramMap.put("toName", toName);
        // The send time is the moment the request is built, formatted by DateUtils.
        paramMap.put("sendTime", DateUtils.formatDateTime(new Date()));
        paramMap.put("sendTo", msg.getMobile());
        // the message text is JSON-escaped so quotes or line breaks in it keep the payload valid
        paramMap.put("params", "{\n" +
                "            \"text\":" + JSON.toJSONString(String.valueOf(msg.getContent())) +
                "        }");
        return HttpUtils.doPostForm(url, paramMap, "utf-8");
    }

    public SmsInfoResponse getResponse(String responseStr) {
        if (responseStr != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(responseStr);
                // A reply without a success field gives null here, and unboxing it in the if
                // throws; the catch below turns that into the failure result.
                Boolean success = jsonObject.getBoolean("success");
                if (success) {
                    SmsInfoResponse response = SmsInfoResponse.SUCCESS;
                    log.info("短信发送成功^res:{}", responseStr);
                    return response;
                }
            } catch (Exception e) {
                log.error("发送短信返回数据异常^msg:{},err:{}", e.getMessage(), e.getStackTrace());
            }
        }
        // Reached on a null reply, success false, unparseable JSON or the exception above; each
        // case maps to OTHER_ERROR.
        SmsInfoResponse response = new SmsInfoResponse();
        response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
        log.error("发送失败-2^errorMsg:{}", responseStr);
        return response;
    }

}
