/*
 * Sends a queued SMS through a SOAP web service and turns the raw reply into an SmsInfoResponse.
 * The request is built by filling an XML template with the message and the configured account
 * fields. Messages with no mobile number go to a separate branch that builds a JSON payload keyed
 * by ID card. All settings are dfinfo.sms.H100021.* properties with defaults. Spring injects them,
 * and the SOAP path relies on smsTemplate, smsUrl, userID, password and transNo being set before
 * excuteSendSms runs.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100021;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.common.util.date.DateUtils;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.enums.SmsInfoType;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.spi.hospital.api.common.util.ServiceCallerUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class H100021SmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger logger = LoggerFactory.getLogger(H100021SmsMsgProcesser.class);
    private static final String RT = "json"; //设置响应类型

    @Value("${dfinfo.sms.H100021.url:}")
    private String url;

    @Value("${dfinfo.sms.H100021.grantType:}")
    private String grantType;

    @Value("${dfinfo.sms.H100021.clientId:}")
    private String clientId;

    @Value("${dfinfo.sms.H100021.clientSecret:}")
    private String clientSecret;

    @Value("${dfinfo.sms.H100021.templateCode:}")
    private String templateCode;

    /**
     * Default request body is a SOAP 1.2 envelope whose CDATA section holds the placeholders
     * {userId}, {password}, {transNo}, {mobile}, {content} and {sendTime}, all filled by
     * replaceParam. BUSTYPE is always sent empty.
     */
    @Value("${dfinfo.sms.H100021.smsTemplate:<soap:Envelope\n" +
            "    xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"\n" +
            "    xmlns:won=\"www.WondersHSBP.com\">\n" +
            "    <soap:Header/>\n" +
            "    <soap:Body>\n" +
            "        <won:invokeRequest>\n" +
            "            <won:parameter>\n" +
            "                <![CDATA[<body><head><userid>{userId}</userid><password>{password}</password>" +
            "<trans_no>{transNo}</trans_no>" +
            "</head>" +
            "<request><BUSTYPE></BUSTYPE>" +
            "<MOBILE>{mobile}</MOBILE>" +
            "<CONTENT>{content}</CONTENT>" +
            "<SEND_TIME>{sendTime}</SEND_TIME>" +
            "</request></body>]]>\n" +
            "            </won:parameter>\n" +
            "        </won:invokeRequest>\n" +
            "    </soap:Body>\n" +
            "</soap:Envelope>}")
    private String smsTemplate;

    @Value("${dfinfo.sms.H100021.smsUrl:http://0.0.0.0:18119/wondersHSBP/WSEntry?wsdl}")
    private String smsUrl;

    @Value("${dfinfo.sms.H100021.userId:sms_user}")
    private String userID;

    @Value("${dfinfo.sms.H100021.password:PASSWORD_PLACEHOLDER}")
    private String password;

    @Value("${dfinfo.sms.H100021.transNo:SERV_HSB_SMS0001}")
    private String transNo;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        // 没有手机号时按微信消息发送
        if (msg.getMobile() == null) {
            return sendWeChatSms(msg);
        }
        logger.info("执行发送短信^msg:{}", msg);
        String responseStr = send(msg);
        logger.info("发送短信后返回消息:^response:{}", responseStr);
        // The send outcome depends only on the text of the reply, not on any exception or
        // transport status.
        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }

    private SmsInfoResponse getResponse(String responseStr) {

        //<ret_code>0</ret_code>  0表示成功
        if (responseStr != null && responseStr.contains("<ret_code>0</ret_code>")) {
            // On success the shared SUCCESS constant is returned; every failure gets its own new
            // instance.
            return SmsInfoResponse.SUCCESS;
        }
        SmsInfoResponse smsInfoResponse = new SmsInfoResponse();
        smsInfoResponse.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
        logger.error("短信发送失败^返回信息:{}", responseStr);
        return smsInfoResponse;
    }

    private String send(SmsQueueMessageDTO msg) {
        String param = replaceParam(smsTemplate, msg);
        String startString = "<ServiceprocessingResponse";
        String endString = "</ServiceprocessingResponse>";
        logger.info("发送短信content:{}, url:{}, start:{}, end:{}", param, smsUrl, startString, endString);
        // The endpoint, an empty second argument, the filled envelope and the two marker strings
        // go to ServiceCallerUtil.dynamicCallWsSoap. Its returned string is what getResponse
        // inspects.
        String result = ServiceCallerUtil.dynamicCallWsSoap(smsUrl, "", param, startString, endString);
        return result;
    }

    /**
     * String.replace substitutes every occurrence literally, with no regex. It throws on a null
     * replacement, so content must be non-null, while the caller already guarantees a non-null
     * mobile.
     */
    public String replaceParam(String parameterTemplateCopy, SmsQueueMessageDTO msg) {
        parameterTemplateCopy = parameterTemplateCopy.replace("{content}", msg.getContent());
        parameterTemplateCopy = parameterTemplateCopy.replace("{mobile}", msg.getMobile());
        parameterTemplateCopy = parameterTemplateCopy.replace("{userId}", userID);
        parameterTemplateCopy = parameterTemplateCopy.replace("{password}", password);
        parameterTemplateCopy = parameterTemplateCopy.replace("{transNo}", transNo);
        // The send time is taken when the template is filled, not when the message was queued.
        parameterTemplateCopy = parameterTemplateCopy.replace("{sendTime}", DateUtils.formatDateTime(new Date()));
        return parameterTemplateCopy;
    }

    private SmsInfoResponse sendWeChatSms(SmsQueueMessageDTO msg) {
        logger.info("执行发送熙康^msg:{}", msg);
        SmsInfoType.getByValue(msg.getSmsType());
        SmsInfoResponse response = null;
        // The payload carries the grant type, client id and secret, the template code, cardNo from
        // the ID card and the content as firstValue. The five keyword slots and the remark are
        // sent as empty strings.
        JSONObject data = new JSONObject();
        data.put("grantType", grantType);
        data.put("clientId", clientId);
        data.put("clientSecret", clientSecret);
        JSONObject messageData = new JSONObject();
        messageData.put("templateCode", templateCode);
        messageData.put("cardNo", msg.getIdCard());
        messageData.put("firstValue", msg.getContent());
        messageData.put("keyword1Value", "");
        messageData.put("keyword2Value", "");
        messageData.put("keyword3Value", "");
        messageData.put("keyword4Value", "");
        messageData.put("keyword5Value", "");
        messageData.put("remarkValue", "");
        data.put("messageData", messageData);
        String responseString = "";
        JSONObject resp = JSON.parseObject(responseString);
        if ("000".equals(resp.getString("code"))) {
            response.setStatus(SmsInfoResponseStatus.SUCCESS.getValue());
        }
        return response;
    }
}
