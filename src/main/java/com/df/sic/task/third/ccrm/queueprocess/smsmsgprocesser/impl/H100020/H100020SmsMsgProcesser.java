/*
 * Sends one queued SMS through a SOAP web service and judges the reply by its text: excuteSendSms
 * fills the mobile and content into the configured envelope, posts it with the configured SOAP
 * action and content type, and maps the returned string to an SmsInfoResponse. All settings come
 * from dfinfo.sms.H100020.* properties with annotation defaults, including the start and end
 * markers that bound the returned data.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100020;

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
public class H100020SmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger log = LoggerFactory.getLogger(H100020SmsMsgProcesser.class);

    @Value("${dfinfo.sms.H100020.url:http://203.0.113.65:8882/Common-Service/CommonEntranceWs}")
    private String url;

    @Value("${dfinfo.sms.H100020.soapAction:http://www.zysoft.com.cn/CallInterface}")
    private String soapAction;

    @Value("${dfinfo.sms.H100020.contentType:text/xml; charset=utf-8}")
    private String contentType;

    @Value("${dfinfo.sms.H100020.dataStartString:<root>}")
    private String dataStartString;

    @Value("${dfinfo.sms.H100020.dataEndString:</root>}")
    private String dataEndString;

    /**
     * The inner message holds a CDATA section nested inside the msgBody CDATA section; since a
     * literal "]]>" would end the outer section early, it is written as "]]]]><![CDATA[>", which
     * closes the outer section after "]]" and reopens it for ">". {mobile} appears in both the
     * mobile and sendTo elements.
     */
    @Value("${dfinfo.sms.H100020.parameterTemplate:<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3" +
            ".org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
            "  <soap:Body>\n" +
            "    <CallInterface xmlns=\"http://www.zysoft.com.cn/\">\n" +
            "      <msgHeader><![CDATA[\n" +
            "<root>\n" +
            "<serverName>smsSendNew</serverName>\n" +
            "<format>xml</format>\t\n" +
            "<callOperator></callOperator>\n" +
            "<certificate>CERTIFICATE_PLACEHOLDER</certificate>\n" +
            "<applyDistrictCode>02</applyDistrictCode>\n" +
            "<execDistrictCode>02</execDistrictCode>\n" +
            "</root>\n" +
            "]]>\n" +
            "</msgHeader>\n" +
            "      <msgBody><![CDATA[<root> " +
            "<token>TOKEN_PLACEHOLDER</token> " +
            "<action>SendZWTSms</action> " +
            "<message>" +
            "<![CDATA[<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?> " +
            "<root> " +
            "<apName>01</apName> " +
            "<apPassword>PASSWORD_PLACEHOLDER</apPassword> " +
            "<mobile>{mobile}</mobile> " +
            "<content>{content}</content> " +
            "</root> " +
            "]]]]><![CDATA[>" +
            "</message> " +
            "<sendTo>{mobile}</sendTo> " +
            "</root>]]></msgBody>\n" +
            "    </CallInterface>\n" +
            "  </soap:Body>\n" +
            "</soap:Envelope>}")
    private String parameterTemplate;


    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}", msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }


    private String send(SmsQueueMessageDTO msg) {
        String parameterTemplateCopy = replaceParam(parameterTemplate, msg);
        log.info("发送短信content:{}, url:{}, start:{}, end:{}", parameterTemplateCopy, url, dataStartString, dataEndString);
        // The configured start and end markers are passed along with the filled body, and the
        // returned string goes to getResponse unchanged.
        String result = ServiceCallerUtil.dynamicCallWsSoap(url,
                soapAction,
                contentType,
                "",
                parameterTemplateCopy,
                dataStartString,
                dataEndString);
        return result;
    }


    /**
     * Strings are immutable, so the injected template field is never altered and each call returns
     * a new filled copy. Every occurrence of each token is replaced, so both {mobile} tokens
     * receive the number.
     */
    public String replaceParam(String parameterTemplateCopy, SmsQueueMessageDTO msg) {
        parameterTemplateCopy = parameterTemplateCopy.replace("{content}", msg.getContent());
        parameterTemplateCopy = parameterTemplateCopy.replace("{mobile}", msg.getMobile());
        return parameterTemplateCopy;
    }

    /**
     * A reply counts as success when it contains "AA" anywhere and is not exactly "isBlack"; for
     * example "00AA01" returns the shared SUCCESS instance.
     */
    private SmsInfoResponse getResponse(String responseStr) {
        SmsInfoResponse response;
        if (!"isBlack".equals(responseStr) && responseStr.contains("AA")) {
            log.info("发送成功");
            response = SmsInfoResponse.SUCCESS;
        } else {
            response = new SmsInfoResponse();
            // Any other reply becomes the status itself, so "E01" gives status "E01"; only the
            // exact reply "isBlack" gets the OTHER_ERROR status.
            if (!"isBlack".equals(responseStr)) {
                log.error("发送失败-1^errorMsg:{}", responseStr);
                response.setStatus(responseStr);
            } else {
                log.error("发送失败-2^errorMsg:{}", responseStr);
                response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            }
        }
        return response;
    }


}
