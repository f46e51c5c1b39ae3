/*
 * Sends an SMS through a SOAP web service. replaceParam fills the configurable envelope template
 * with the message's mobile number, template id and parameters.
 * ServiceCallerUtil.dynamicCallWsSoap then posts it to the configured url, together with
 * resultstatus start and end tags. getResponse accepts only the exact returned string
 * "<![CDATA[1]]>" as success; any other reply is logged and mapped to OTHER_ERROR.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100062;

import com.alibaba.fastjson.JSON;
import com.df.sic.common.util.StringUtils;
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
public class H100062SmsMsgProcesser  extends AbstractSmsMsgProcesser {
    private static final Logger log = LoggerFactory.getLogger(H100062SmsMsgProcesser.class);

    @Value("${dfinfo.sms.H100062.wsid:}")
    private String wsid;
    @Value("${dfinfo.sms.H100062.dybh:}")
    private String dybh;
    @Value("${dfinfo.sms.H100062.dym:}")
    private String dym;
    @Value("${dfinfo.sms.H100062.url:http://10.50.200.24:10095/sms/service/common?wsdl}")
    private String url;
    /**
     * The inner request sits inside a CDATA section of arg0, so the substituted values go in as
     * raw text. The placeholders must appear literally as {mobile}, {templateId} and {params},
     * because replaceParam uses plain String.replace. A template without one of them is left
     * unchanged at that spot.
     */
    @Value("${dfinfo.sms.H100062.parameterTemplate:<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
            "  <soap:Body>\n" +
            "    <execute xmlns=\"http://ws.publish.webservice.zxxy.com/\">\n" +
            "      <arg0 xmlns=\"\"><![CDATA[<request wsid=\"WS_SMS_SEND\">" +
            "          <list>" +
            "            <row>" +
            "              <pid></pid>" +
            "              <xm></xm>" +
            "              <dhhm>{mobile}</dhhm>" +
            "              <grid></grid>" +
            "              <qthisgrbh></qthisgrbh>" +
            "              <templateid>{templateId}</templateid>" +
            "              <params>{params}</params>" +
            "            </row>" +
            "          </list>" +
            "        </request>]]></arg0>\n" +
            "    </execute>\n" +
            "  </soap:Body>\n" +
            "</soap:Envelope>}")
    private String parameterTemplate;
    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}", msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response=getResponse(responseStr);
        return response;    }

    private SmsInfoResponse getResponse(String responseStr) {
        // The comparison is exact. A bare "1", surrounding whitespace or a null result all take
        // the failure branch.
        if("<![CDATA[1]]>".equals(responseStr)){
            log.info("短息发送成功!");
            return SmsInfoResponse.SUCCESS;
        }else{
            log.error("短信发送失败^errorMsg:{}", responseStr);
            SmsInfoResponse smsInfoResponse=new SmsInfoResponse();
            smsInfoResponse.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            return smsInfoResponse;
        }
    }

    private String send(SmsQueueMessageDTO msg) {
        // Strings are immutable, so the configured template is never altered. Each call works on
        // its own filled-in copy, and concurrent sends do not affect each other.
        String parameterTemplateCopy = replaceParam(parameterTemplate, msg);
        String dataStartString = "<resultstatus>";
        String dataEndString = "</resultstatus>";
        log.info("发送短信content:{}, url:{}, start:{}, end:{}",parameterTemplateCopy,url,dataStartString,dataEndString);
        // The start and end tags are handed to the utility along with the envelope. The string it
        // returns is exactly what getResponse compares.
        String result = ServiceCallerUtil.dynamicCallWsSoap(url, "", "", parameterTemplateCopy, dataStartString, dataEndString);
        log.info("发送短信结果^result:{}",result);
        return result;
    }

    private String replaceParam(String parameterTemplate, SmsQueueMessageDTO msg) {
        // String.replace swaps every occurrence of the placeholder. A null template id or mobile
        // number throws here, outside any try block, so the error propagates out of excuteSendSms.
        parameterTemplate = parameterTemplate.replace("{templateId}", msg.getTemplateId());
        parameterTemplate = parameterTemplate.replace("{mobile}", msg.getMobile());
        String param = msg.getTemplateParams();
        // 模板参数为JSON数组，解析失败时置空
        try {
            // Unlike the comma-separated form used elsewhere, templateParams is read here as a
            // JSON array. For example, ["Zhang","10:30"] is joined to "Zhang,10:30". Text that
            // fails to parse as an array, such as a,b, reaches the catch block and leaves params
            // empty.
            String params = StringUtils.join(JSON.parseArray(param, String.class), ",");
            parameterTemplate = parameterTemplate.replace("{params}", params);
        }catch (Exception e){
            parameterTemplate = parameterTemplate.replace("{params}", "");
        }
        return parameterTemplate;
    }
}
