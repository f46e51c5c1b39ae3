/*
 * Sends one queued SMS message through a SOAP web service and turns the reply into an
 * SmsInfoResponse. excuteSendSms fills an XML envelope template with the configured account values
 * and the message's content, mobile number and code. It posts the envelope, takes the text between
 * the SmsResult tags, and parses it for a result code. All settings come from Spring properties
 * with defaults. A second send path posts the same values as form fields over HTTP and returns an
 * empty string if the request throws.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100017;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.utils.HttpUtils;
import com.df.spi.hospital.api.common.util.ServiceCallerUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import cn.hutool.core.util.EscapeUtil;
import cn.hutool.core.util.StrUtil;

/**
 * 
 * Function: 短信发送处理类. <br/>
 */
@Component
public class H100017SmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger log = LoggerFactory.getLogger(H100017SmsMsgProcesser.class);
    /**
     * Produces the fourteen-digit year-to-second timestamp that fills the {date} placeholder.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * The empty default leaves the endpoint blank unless the property is set; it is passed
     * unchanged to both send paths.
     */
    @Value("${dfinfo.sms.H100017.url:}")
    private String url;

    @Value("${dfinfo.sms.H100017.spCode:YOUR_SP_CODE}")
    private String spCode;

    @Value("${dfinfo.sms.H100017.fuctionName:}")
    private String fuctionName;

    @Value("${dfinfo.sms.H100017.loginName:YOUR_LOGIN_NAME}")
    private String loginName;

    @Value("${dfinfo.sms.H100017.password:YOUR_PASSWORD}")
    private String password;

    /**
     * Only the HTTP form path uses this charset; the SOAP path does not pass it.
     */
    @Value("${dfinfo.sms.H100017.charset:gbk}")
    private String charset;

    @Value("${dfinfo.sms.H100017.soapAction:http://www.dhcc.com.cn/DHC.Published.PUB0001.BS.PUB0001.Sms}")
    private String soapAction;

    /**
     * Each {name} placeholder is swapped by replaceParam on every send, while in7 stays fixed at 1
     * and in8 to in10 stay empty.
     */
    @Value("${dfinfo.sms.H100017.templateParams:<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" +
            "  <soap:Body>\n" +
            "    <Sms xmlns=\"http://www.dhcc.com.cn\">\n" +
            "      <in0>{spCode}</in0>\n" +
            "      <in1>{loginName}</in1>\n" +
            "      <in2>{password}</in2>\n" +
            "      <in3>{content}</in3>\n" +
            "      <in4>{mobile}</in4>\n" +
            "      <in5>{code}</in5>\n" +
            "      <in6>{date}</in6>\n" +
            "      <in7>1</in7>\n" +
            "      <in8></in8>\n" +
            "      <in9></in9>\n" +
            "      <in10></in10>\n" +
            "    </Sms>\n" +
            "  </soap:Body>\n" +
            "</soap:Envelope>}")
    private String templateParams;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}", msg);
        // Passing the boolean selects the SOAP overload rather than the HTTP form variant.
        String responseStr = send(msg,true);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }

    /**
     * 通过webservice soap接口发送短信
     *
     * @return 接口返回的SmsResult内容
     */
    private String send(SmsQueueMessageDTO msg, boolean isXml) {
        log.info("开始请求发送短信^soapAction:{},fuctionName:{},url:{}", soapAction, fuctionName, url);
        String param = replaceParam(msg);
        // The last two arguments are the tags bounding the part of the reply that is returned, so
        // only the SmsResult body reaches getResponse.
        String responseString = ServiceCallerUtil.dynamicCallWsSoap(url, soapAction, fuctionName, param, "<SmsResult>", "</SmsResult>");
        return responseString;
    }


    private String replaceParam(SmsQueueMessageDTO msg) {
        // The password is logged as a mask so the configured secret never appears in logs.
        log.debug("发送短信准备替换参数^spcode:{},loginName:{},password:{},content:{},code:{},mobile:{}", spCode, loginName, "******", msg.getContent(), msg.getSmsCode(), msg.getMobile());
        // 逐个替换参数，包括固定参数
        String params = this.templateParams.replace("{spCode}", this.spCode);
        params = params.replace("{loginName}", this.loginName);
        params = params.replace("{password}", this.password);
        params = params.replace("{content}", EscapeUtil.escapeXml(msg.getContent()));
        params = params.replace("{mobile}", EscapeUtil.escapeXml(msg.getMobile()));
        // A null SMS code becomes an empty string, so the in5 element is left empty.
        params = params.replace("{code}", EscapeUtil.escapeXml(StrUtil.nullToEmpty(msg.getSmsCode())));
        params = params.replace("{date}", SDF.format(new Date()));
        log.debug("发送短信替换完成的参数^params:{}", params);
        return params;
    }

    /**
     * 请求http三方接口发送短信
     *
     * @return 接口返回信息，失败时为空字符串
     */
    private String send(SmsQueueMessageDTO msg) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        putParams(msg, paramMap);
        String responseStr;
        try {
            responseStr = HttpUtils.doPost(this.url, paramMap, this.charset);
            log.info("发送短信请求成功,返回信息^responseStr:{}", responseStr);
        } catch (Exception e) {
            // An empty reply makes getResponse return OTHER_ERROR, so an exception is logged and
            // not rethrown.
            responseStr = "";
            log.error("短信发送失败^errorMsg:{}", e.getMessage());
        }
        return responseStr;
    }

    private void putParams(SmsQueueMessageDTO msg, HashMap<String, String> paramMap) {
        log.info("设置发送短信的参数^Spcode:{}, LoginName:{}, Password:{}, UserNumber:{}, SerialNumber:{}, Content:{}", spCode, loginName, "******", msg.getMobile(),
                msg.getSmsCode(), msg.getContent());
        // These keys are the form field names of the HTTP interface, unlike the positional in0 to
        // in10 elements used by SOAP.
        paramMap.put("SpCode", spCode);
        paramMap.put("LoginName", loginName);
        paramMap.put("Password", password);
        paramMap.put("MessageContent", msg.getContent());
        paramMap.put("UserNumber", msg.getMobile());
        paramMap.put("SerialNumber", msg.getSmsCode());
    }

    /**
     * 获取返回的对象
     *
     * @param responseStr 参数
     * @return SmsInfoResponse
     */
    private SmsInfoResponse getResponse(String responseStr) {
        SmsInfoResponse response = new SmsInfoResponse();
        if (StringUtils.isNotEmpty(responseStr) && responseStr.contains("result=") && responseStr.contains("&description=")) {
            // The code is the text between the two markers; for example
            // "result=3&description=busy" splits to "3&description=busy" and then to "3".
            String code = responseStr.split("result=")[1].split("&description=")[0];
            if ("0".equals(code)) {
                log.info("发送成功^code:{}", code);
                // Success returns the shared SUCCESS constant, so the new response object built
                // above is discarded.
                return SmsInfoResponse.SUCCESS;
            } else {
                // Any non-zero code is copied into the status unchanged.
                response.setStatus(code);
            }
        } else {
            // A reply that is empty or lacks either marker is reported as OTHER_ERROR.
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            log.error("发送失败^response:{}", response);
        }
        return response;
    }

}
