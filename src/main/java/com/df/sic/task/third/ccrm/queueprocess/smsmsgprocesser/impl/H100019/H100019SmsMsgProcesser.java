/*
 * Sends one queued SMS through a SOAP web service: excuteSendSms builds the request body from the
 * configured template, posts it via ServiceCallerUtil, and maps the returned result code to an
 * SmsInfoResponse. Every endpoint, credential and template value comes from dfinfo.sms.H100019.*
 * properties, with the defaults written in the annotations. The injected fields are only read, so
 * one instance serves all messages, and each call works on its own filled-in string built from the
 * template.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100019;

import com.df.sic.common.util.date.DateUtils;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.spi.hospital.api.common.util.ServiceCallerUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class H100019SmsMsgProcesser extends AbstractSmsMsgProcesser {
    private static final Logger log = LoggerFactory.getLogger(H100019SmsMsgProcesser.class);

    @Value("${dfinfo.sms.H100019.userCode:smsuser}")
    private String userCode;

    @Value("${dfinfo.sms.H100019.password:PASSWORD_PLACEHOLDER}")
    private String password;

    @Value("${dfinfo.sms.H100019.serviceCount:1}")
    private String serviceCount;

    @Value("${dfinfo.sms.H100019.to:SMS}")
    private String to;

    @Value("${dfinfo.sms.H100019.from:CCRM}")
    private String from;

    @Value("${dfinfo.sms.H100019.url:http://10.50.200.24:10095/sms/service/common?wsdl}")
    private String url;

    /**
     * Defaults to empty, so unless configured the SOAP action passed with the call is an empty
     * string.
     */
    @Value("${dfinfo.sms.H100019.action:}")
    private String action;

    /**
     * The inner request is wrapped in $$![CDATA[ ... ]]$$ rather than a real CDATA section, and
     * replaceParam turns these markers into <![CDATA[ and ]]> before sending. Each {name} token is
     * filled in by replaceParam; {content} appears twice and both copies get the message text.
     */
    @Value("${dfinfo.sms.H100019.parameterTemplate:<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap" +
            ".org/soap/envelope/\" xmlns:dhcc=\"http://www.dhcc.com.cn\">\n" +
            "     <soapenv:Header/>\n" +
            "     <soapenv:Body>\n" +
            "     <dhcc:HIPMessageServer>\n" +
            "     <!--Optional:-->\n" +
            "     <dhcc:input1>MES0103</dhcc:input1>\n" +
            "     <!--Optional:-->\n" +
            "     <dhcc:input2>$$![CDATA[<Request>\n" +
            "     <time>{time}</time>\n" +
            "     <serviceCount>{serviceCount}</serviceCount>\n" +
            "     <userCode>{userCode}</userCode>\n" +
            "     <password>{password}</password>\n" +
            "     <content>{content}</content>\n" +
            "     <NumberSets>\n" +
            "     <NumberSet>\n" +
            "     <phone>{phone}</phone>\n" +
            "     <content>{content}</content>\n" +
            "     </NumberSet>\n" +
            "     </NumberSets>\n" +
            "     <TO>{TO}</TO>\n" +
            "     <FROM>{FROM}</FROM>\n" +
            "     </Request>\n" +
            "     ]]$$\n" +
            "     </dhcc:input2>\n" +
            "     </dhcc:HIPMessageServer>\n" +
            "     </soapenv:Body>\n" +
            "     </soapenv:Envelope>}")
    private String parameterTemplate;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}", msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }

    /**
     * Only the exact string "0" counts as success and returns the shared SUCCESS instance; any
     * other value, including null or "0 " with a trailing space, yields a new response whose
     * status is OTHER_ERROR.
     */
    private SmsInfoResponse getResponse(String responseStr) {
        //0表示成功
        if ("0".equals(responseStr)) {
            log.info("短息发送成功!");
            return SmsInfoResponse.SUCCESS;
        }
        log.error("短信发送失败^errorMsg:{}", responseStr);
        SmsInfoResponse smsInfoResponse = new SmsInfoResponse();
        smsInfoResponse.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
        return smsInfoResponse;
    }

    private String send(SmsQueueMessageDTO msg) {
        String parameterTemplateCopy = replaceParam(parameterTemplate, msg);
        // These tags are passed to the call as start and end markers for the data to return, and
        // getResponse then compares the returned text with "0".
        String dataStartString = "<resultCode>";
        String dataEndString = "</resultCode>";
        log.info("发送短信content:{}, url:{}, start:{}, end:{}", parameterTemplateCopy, url, dataStartString, dataEndString);
        String result = ServiceCallerUtil.dynamicCallWsSoap(url, action, "", parameterTemplateCopy, dataStartString, dataEndString);
        log.info("发送短信结果^result:{}", result);
        return result;
    }

    private String replaceParam(String parameterTemplate, SmsQueueMessageDTO msg) {
        // The CDATA markers are restored before any values go in, so a "$$!" or "]$$" inside the
        // message content or mobile, inserted later, is left unchanged.
        parameterTemplate = parameterTemplate.replace("$$!", "<!");
        parameterTemplate = parameterTemplate.replace("]$$", "]>");

        parameterTemplate = parameterTemplate.replace("{serviceCount}", serviceCount);
        parameterTemplate = parameterTemplate.replace("{userCode}", userCode);
        parameterTemplate = parameterTemplate.replace("{password}", password);
        // String.replace swaps every occurrence, filling both {content} tokens; a null content or
        // mobile would make it throw NullPointerException.
        parameterTemplate = parameterTemplate.replace("{content}", msg.getContent());
        parameterTemplate = parameterTemplate.replace("{phone}", msg.getMobile());
        parameterTemplate = parameterTemplate.replace("{TO}", to);
        parameterTemplate = parameterTemplate.replace("{FROM}", from);
        // 时间格式:YYYYMMDDHHMISS
        parameterTemplate = parameterTemplate.replace("{time}", DateUtils.format(new Date(), "yyyyMMddHHmmss"));
        return parameterTemplate;
    }
}
