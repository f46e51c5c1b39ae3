/*
 * Sends a queued SMS through a SOAP web service. send fills the configured XML envelope via
 * replaceParam. It then passes the envelope, together with url, soapAction and the start and end
 * marker strings, to ServiceCallerUtil.dynamicCallWsSoap. The result string goes to getResponse,
 * which treats only "0" and "isBlack" as failures; every other result, null included, counts as
 * success.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100054;

import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.spi.hospital.api.common.util.ServiceCallerUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class H100054SmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger log = LoggerFactory.getLogger(H100054SmsMsgProcesser.class);

    @Value("${dfinfo.sms.H100054.url:http://10.0.4.13:8080/smsservice.asmx}")
    private String url;

    /**
     * Empty by default, so an empty string is passed as the SOAP action unless configured.
     */
    @Value("${dfinfo.sms.H100054.soapAction:}")
    private String soapAction;

    @Value("${dfinfo.sms.H100054.sendapp:dfhcrm}")
    private String sendapp;

    @Value("${dfinfo.sms.H100054.licensekey:your-licensekey}")
    private String licensekey;

    @Value("${dfinfo.sms.H100054.senddept:中台}")
    private String senddept;

    @Value("${dfinfo.sms.H100054.sendman:中台}")
    private String sendman;

    @Value("${dfinfo.sms.H100054.dataStartString:<SendMsgResult>}")
    private String dataStartString;

    @Value("${dfinfo.sms.H100054.dataEndString:</SendMsgResult>}")
    private String dataEndString;

    /**
     * replaceParam fills the placeholders in braces; the last closing brace ends the Spring
     * default value and is not part of the template. A configured template may replace the whole
     * envelope, but it must use the same placeholder names, or the values are not inserted.
     */
    @Value("${dfinfo.sms.H100054.parameterTemplate:<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
            "  <soap:Body>\n" +
            "    <SendMsg xmlns=\"http://tempuri.org/\">\n" +
            "      <smsContent>{content}</smsContent>\n" +
            "      <phoneNumber>{mobiles}</phoneNumber>\n" +
            "      <sendapp>{sendapp}</sendapp>\n" +
            "      <licensekey>{licensekey}</licensekey>\n" +
            "      <senddept>{senddept}</senddept>\n" +
            "      <sendman>{sendman}</sendman>\n" +
            "    </SendMsg>\n" +
            "  </soap:Body>\n" +
            "</soap:Envelope>\n" +
            "}")
    private String parameterTemplate;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}",msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}",responseStr);

        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }

    /**
     * 执行发送
     */
    private String send(SmsQueueMessageDTO msg) {
        // replaceParam returns a new string, so the injected template keeps its placeholders for
        // the next message.
        String parameterTemplateCopy = replaceParam(parameterTemplate,msg);
        log.info("发送短信content:{}, url:{}, start:{}, end:{}",parameterTemplateCopy,url,dataStartString,dataEndString);
        String result = ServiceCallerUtil.dynamicCallWsSoap(url, soapAction, "", parameterTemplateCopy, dataStartString, dataEndString);
        return result;
    }

    /**
     * 替换模板中的动态参数
     */
    public String replaceParam(String parameterTemplateCopy, SmsQueueMessageDTO msg) {

        // Each replace swaps every occurrence of its placeholder. Only the content is escaped, so
        // "a<b & c" becomes "a&lt;b &amp; c"; the mobile and configured values go in as they are.
        // A null content or mobile makes String.replace throw NullPointerException.
        parameterTemplateCopy = parameterTemplateCopy.replace("{content}",escapeXml(msg.getContent()));
        parameterTemplateCopy = parameterTemplateCopy.replace("{mobiles}",msg.getMobile());
        parameterTemplateCopy = parameterTemplateCopy.replace("{sendapp}",sendapp);
        parameterTemplateCopy = parameterTemplateCopy.replace("{licensekey}",licensekey);
        parameterTemplateCopy = parameterTemplateCopy.replace("{senddept}",senddept);
        parameterTemplateCopy = parameterTemplateCopy.replace("{sendman}",sendman);
        return parameterTemplateCopy;
    }

    /**
     * 转义XML特殊字符
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first; if it were replaced later, the & of &lt; would turn
        // into &amp;lt;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private SmsInfoResponse getResponse(String responseStr) {
        SmsInfoResponse response;
        // Only these two exact strings mean failure; "1", an empty string or null all fall through
        // to success.
        if("isBlack".equals(responseStr) || "0".equals(responseStr)){
            response = new SmsInfoResponse();
            // A "0" result is stored as the status itself, while "isBlack" maps to OTHER_ERROR.
            if(!"isBlack".equals(responseStr)){
                log.error("发送失败-1^errorMsg:{}",responseStr);
                response.setStatus(responseStr);
            }else{
                log.error("发送失败-2^errorMsg:{}",responseStr);
                //默认异常
                response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            }
        }else {
            log.info("发送成功");
            response = SmsInfoResponse.SUCCESS;
        }
        return response;
    }
}
