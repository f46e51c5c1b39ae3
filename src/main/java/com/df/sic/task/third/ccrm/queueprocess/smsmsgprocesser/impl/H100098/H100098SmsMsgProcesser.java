/*
 * Sends one queued SMS through a SOAP web service and maps the reply to an SmsInfoResponse.
 * excuteSendSms calls send, which fills the configured envelope template with the escaped mobile
 * and content and posts it. getResponse then turns the returned text into success or OTHER_ERROR.
 * The endpoint, template, SOAP action and content type each come from configuration, with a
 * default when the key is absent.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100098;

import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.spi.hospital.api.common.util.ServiceCallerUtil;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import cn.hutool.core.util.EscapeUtil;

/**
 * @Description: 短信发送服务（SOAP 接口）
 */
@Data
@Component
public class H100098SmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger log = LoggerFactory.getLogger(H100098SmsMsgProcesser.class);
    @Value("${dfinfo.sms.url:http://203.0.113.9/WebService1.asmx}")
    private String url;

    /**
     * 发送短信模板
     */
    @Value("${dfinfo.sms.template:<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
            "  <soap:Body>\n" +
            "    <dxptsubmit xmlns=\"http://tempuri.org/\">\n" +
            "      <message>&lt;message&gt;&lt;name&gt;YOUR_ACCOUNT&lt;/name&gt;&lt;password&gt;YOUR_PASSWORD&lt;/password&gt;&lt;phones&gt;{mobile}&lt;/phones&gt;&lt;content&gt;{content}&lt;/content&gt;&lt;/message&gt;</message>\n" +
            "    </dxptsubmit>\n" +
            "  </soap:Body>\n" +
            "</soap:Envelope>\n}")
    private String template;

    /**
     * The SOAP action must match the dxptsubmit operation named in the template body, so change
     * both together.
     */
    @Value("${dfinfo.sms.soapAction:http://tempuri.org/dxptsubmit}")
    private String soapAction;

    @Value("${dfinfo.sms.contentType:text/xml; charset=utf-8}")
    private String contentType;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}", msg);
        // A null result from send is not rejected here; getResponse turns it into an OTHER_ERROR
        // response.
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response = this.getResponse(responseStr);
        return response;
    }

    public String send(SmsQueueMessageDTO msg) {
        // Escaped twice because the inner message is itself XML held as escaped text inside the
        // outer message element: one pass makes the value valid inner XML, the second matches the
        // outer escaping. For example, "&" becomes "&amp;" and then "&amp;amp;". The mobile
        // placeholder is filled before the content placeholder.
        String param = this.template.replace("{mobile}", EscapeUtil.escapeXml(EscapeUtil.escapeXml(msg.getMobile())));
        param = param.replace("{content}", EscapeUtil.escapeXml(EscapeUtil.escapeXml(msg.getContent())));
        // These markers bound the dxptsubmitResult element and are handed to the caller utility
        // together with the request.
        String dataStartString = "<dxptsubmitResult>";
        String dataEndString = "</dxptsubmitResult>";
        // 请求报文中含账号密码，日志只记录短信内容
        log.info("发送短信content:{}, url:{}, start:{}, end:{}", msg.getContent(), this.url, dataStartString, dataEndString);
        String result = ServiceCallerUtil.dynamicCallWsSoap(url, soapAction, contentType,
                "", param, dataStartString, dataEndString);
        return result;
    }

    public SmsInfoResponse getResponse(String responseStr) {
        SmsInfoResponse response;
        if (responseStr != null) {
            try {
                // A plain substring check on the raw text: any reply lacking the literal
                // "<issuccess>true" counts as a failure.
                if (responseStr.contains("<issuccess>true")) {
                    // Success reuses the shared SUCCESS instance, while each failure path builds a
                    // new response.
                    response = SmsInfoResponse.SUCCESS;
                } else {
                    response = new SmsInfoResponse();
                    response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
                }
            } catch (Exception e) {
                log.error("格式化短信返回内容失败^msg:{},err:{}, res:{}", e.getMessage(), e.getStackTrace(), responseStr);
                response = new SmsInfoResponse();
                response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            }
        } else {
            // 无返回值
            // 调用失败
            response = new SmsInfoResponse();
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            // Reached only when responseStr is null, so this log records no reply text.
            log.error("发送失败-2^errorMsg:{}", responseStr);
        }

        return response;
    }
}
