/*
 * Sends plain SMS through a SOAP web service. excuteSendSms passes the queue message to send,
 * which calls sendSMS. sendSMS builds an MD5 MAC with getMac, wraps it with the account fields
 * into a compact XML request via genXmlStr, posts it through the WsSmsService port and reads the
 * reply with parseSmsResponseXml. The outcome travels back as the string "true", "false" or empty,
 * and getResponse turns only "true" into success. The MAC builders and the XML builders read the
 * same configuration fields, so both must see the same values in the same order; getTMac and
 * genTXmlStr are the template-message counterparts.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100076;

import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.crypto.SecureUtil;

import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100076.webservice.WsSmsService;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100076.webservice.WsSmsServiceService;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.xml.sax.SAXException;

/**
 * @ClassName: H100076SmsMsgProcesser
 * @Description: 短信发送
 */
@Component
public class H100076SmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger log = LoggerFactory.getLogger(H100076SmsMsgProcesser.class);

    /**
     * WSDL address handed to the service client on every send; it is empty when the property is
     * absent.
     */
    @Value("${dfinfo.sms.H100076.url:}")
    private String url;

    @Value("${dfinfo.sms.H100076.apId:your-ap-id}")
    private String apId;

    @Value("${dfinfo.sms.H100076.secretKey:your-secret-key}")
    private String secretKey;

    @Value("${dfinfo.sms.H100076.ecName:示例企业}")
    private String ecName;

    @Value("${dfinfo.sms.H100076.sign:your-sign}")
    private String sign;

    /**
     * Goes both into the MAC input and into its own element, so the two always carry the same
     * value.
     */
    @Value("${dfinfo.sms.H100076.addSerial:}")
    private String addSerial;

    /**
     * Read only by the template MAC and template XML builders.
     */
    @Value("${dfinfo.sms.H100076.templateId:your-template-id}")
    private String templateId;

    /**
     * Logs the message, sends it and maps the raw string reply to a SmsInfoResponse. send never
     * throws, so a failure shows up as an error status rather than an exception.
     */
    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {

        log.info("执行发送短信^msg:{}",msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}",responseStr);
        
        SmsInfoResponse response = getResponse(responseStr);

        return response;
    }

    /**
     * @Description: 发送短信
     */
    public String send(SmsQueueMessageDTO msg){
        Map<String,String> msgMap = new HashMap<>();
        String responseStr;
        try {
            // Any exception from the web service call, the XML building or the parsing lands in
            // the catch below, and the caller gets an empty string instead.
            Boolean flag = sendSMS(msg.getMobile(),msg.getContent());
            // Becomes "true" or "false"; parseSmsResponseXml never returns null, since it returns
            // the result of equals.
            responseStr = flag.toString();
            log.info("发送短信请求成功,返回信息^responseStr:{}",flag);
        } catch (Exception e) {
            responseStr = "";
            e.printStackTrace();
            log.error("短信发送失败^errorMsg:{}", e.getMessage());
        }

        return responseStr;
    }

    /**
    * @Description: 转换返回结果
    */
    public SmsInfoResponse getResponse(String responseStr){
        SmsInfoResponse  response;
        // Only the exact text "true" counts, so "false" and the empty string from a failed call
        // both fall to the error branch.
        if("true".equals(responseStr)){
            log.info("发送成功!"+"responseStr:{}",responseStr);
            // Returns the shared SUCCESS instance rather than a new object.
            response = SmsInfoResponse.SUCCESS;
        }else{
            response = new SmsInfoResponse();
            // Every failure gets the single OTHER_ERROR status, whatever its cause.
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());

            log.error("发送失败-2^errorMsg:{}", responseStr);

        }
        return response;
    }



    /**
     * @Description: 发短信
     * @param mobile 手机，多个以逗号分隔
     * @param content 内容
     * @return 是否发送成功
     */
    public Boolean sendSMS( String mobile, String content){
        WsSmsServiceService wsSmsServiceService = new WsSmsServiceService(URLUtil.url(url));
        WsSmsService wsSmsServicePort = wsSmsServiceService.getWsSmsServicePort();
            // The mobile list is split on commas twice with identical results, so the MAC and the
            // XML see the same numbers in the same order. For example, "1,2" gives two string
            // elements under mobiles and puts "12" into the MAC input.
            String smsResponseXml = wsSmsServicePort.sendSms(genXmlStr(getMac(mobile.split(","),content),mobile.split(","),content));
        return parseSmsResponseXml(smsResponseXml);
    }


    /**
     * @Description: 生成普通短信mac
     * @param mobiles 手机
     * @param content 内容
     * @return
     */
    public String getMac(String[] mobiles, String content){
        //ecName+apId+secretKey+mobile+content+sign+addSerial， MD5加密
        StringBuffer stringBuffer = new StringBuffer();
        // Fields are joined with no separators. For example, ecName E, apId A, key K, mobiles 1
        // and 2, content hi, sign S and addSerial X hash "EAK12hiSX"; changing the order changes
        // the digest.
        stringBuffer.append(ecName);
        stringBuffer.append(apId);
        stringBuffer.append(secretKey);
        for (String mobile : mobiles) {
            stringBuffer.append(mobile);
        }
        stringBuffer.append(content);
        stringBuffer.append(sign);
        stringBuffer.append(addSerial);
        // hutool returns the MD5 digest as a 32-character lowercase hex string.
        return SecureUtil.md5(stringBuffer.toString());
    }

    /**
     * @Description: 生成模板短信mac
     * @param mobiles 手机
     * @param params 参数
     * @return
     */
    public String getTMac(String[] mobiles, List<String> params){
        //ecName+apId+secretKey+templateId+mobile+$params+sign+addSerial， MD5加密
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(ecName);
        stringBuffer.append(apId);
        stringBuffer.append(secretKey);
        // Unlike getMac, templateId follows the key, and the template parameters take the place of
        // the content.
        stringBuffer.append(templateId);
        for (String mobile : mobiles) {
            stringBuffer.append(mobile);
        }
        for (String param : params) {
            stringBuffer.append(param);
        }
        stringBuffer.append(sign);
        stringBuffer.append(addSerial);
        // Masked so the secret key does not reach the log; the digest itself is logged as is.
        log.info("加密前字符串：{}",maskSecret(stringBuffer.toString()));
        String mac =  SecureUtil.md5(stringBuffer.toString());
        log.info("加密后字符串：{}",mac);
        return mac;
    }


    /**
     * @Description: 使用dom4j拼接  输出xml信息，这里不做格式化
     * @param mac 验证码
     * @param mobiles 手机
     * @param content 发送的内容
     * @return
     */
    public String genXmlStr(String mac, String[] mobiles, String content ){
        //创建一个的Document
        Document doc = DocumentHelper.createDocument();
        //设置根标签
        Element wsSubmitReqElement = doc.addElement("WsSubmitReq");
        //设置主标签
        Element apIdElement = wsSubmitReqElement.addElement("apId");
        // Elements are added empty first, so the order fixed here is the order in the serialized
        // request, whenever their text is set.
        Element secretKeyElement = wsSubmitReqElement.addElement("secretKey");
        Element ecNameElement = wsSubmitReqElement.addElement("ecName");
        Element mobilesElement = wsSubmitReqElement.addElement("mobiles");
        Element contentElement = wsSubmitReqElement.addElement("content");
        Element signElement = wsSubmitReqElement.addElement("sign");
        Element addSerialElement = wsSubmitReqElement.addElement("addSerial");
        Element macElement = wsSubmitReqElement.addElement("mac");

        apIdElement.setText(apId);
        secretKeyElement.setText(secretKey);
        ecNameElement.setText(ecName);
        // Each number becomes its own string child of mobiles.
        for (String mobile : mobiles) {
            Element stringElement = mobilesElement.addElement("string");
            stringElement.setText(mobile);
        }
        contentElement.setText(content);
        signElement.setText(sign);
        addSerialElement.setText(addSerial);
        macElement.setText(mac);

        //将document写入字符串
        OutputFormat format = OutputFormat.createCompactFormat();
        StringWriter writer = new StringWriter();
        XMLWriter output = new XMLWriter(writer, format);
        try {
            // On an IOException the error is only logged, and whatever reached the StringWriter is
            // still returned.
            output.write(doc);
        } catch (IOException e) {
            log.error(e.getMessage());
        } finally {
            try {
                writer.close();
                output.close();
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
        // The request contains the secret key, so only a masked copy is logged.
        log.info("genXmlStr:{}", maskSecret(writer.toString()));
        return writer.toString();
    }


    /**
     * @Description: 使用dom4j拼接  输出xml信息，这里不做格式化
     * @param mac 验证码
     * @param mobiles 手机
     * @param params 模板参数
     * @return
     */
    public String genTXmlStr(String mac, String[] mobiles, List<String> params ){
        //创建一个的Document
        Document doc = DocumentHelper.createDocument();
        //设置根标签
        Element wsSubmitReqElement = doc.addElement("WsSubmitTempletReq");
        //设置主标签
        Element apIdElement = wsSubmitReqElement.addElement("apId");
        Element secretKeyElement = wsSubmitReqElement.addElement("secretKey");
        Element ecNameElement = wsSubmitReqElement.addElement("ecName");
        Element mobilesElement = wsSubmitReqElement.addElement("mobiles");
        // Template parameters replace the content element, and templateId is appended last, after
        // mac.
        Element paramsElement = wsSubmitReqElement.addElement("params");
        Element signElement = wsSubmitReqElement.addElement("sign");
        Element addSerialElement = wsSubmitReqElement.addElement("addSerial");
        Element macElement = wsSubmitReqElement.addElement("mac");
        Element templateElement = wsSubmitReqElement.addElement("templateId");

        apIdElement.setText(apId);
        secretKeyElement.setText(secretKey);
        ecNameElement.setText(ecName);
        for (String mobile : mobiles) {
            Element mobileStrElement = mobilesElement.addElement("string");
            mobileStrElement.setText(mobile);
        }
        for (String param : params) {
            Element paramsStrElement = paramsElement.addElement("string");
            paramsStrElement.setText(param);
        }

        signElement.setText(sign);
        addSerialElement.setText(addSerial);
        macElement.setText(mac);
        templateElement.setText(templateId);

        //将document写入字符串
        OutputFormat format = OutputFormat.createCompactFormat();
        StringWriter writer = new StringWriter();
        XMLWriter output = new XMLWriter(writer, format);
        try {
            output.write(doc);
        } catch (IOException e) {
            log.error(e.getMessage());
        } finally {
            try {
                writer.close();
                output.close();
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
        log.info("genXmlStr:{}", maskSecret(writer.toString()));
        return writer.toString();
    }


    /**
     * @Description: 日志输出前隐藏secretKey
     */
    private String maskSecret(String text) {
        // Null text passes through. An empty key is skipped because replacing an empty string
        // would insert the mask between every character.
        if (text == null || StrUtil.isEmpty(secretKey)) {
            return text;
        }
        // Every occurrence of the key is replaced.
        return text.replace(secretKey, "******");
    }


    /**
     * @Description: 解析xml返回的结果
     * @param xmlStr xml格式字符串
     * @return
     */
    public Boolean parseSmsResponseXml(String xmlStr) {
        // Blank replies return false without any parsing.
        if (StrUtil.isNotBlank(xmlStr)) {
            String success = null;
            try {
                // 禁止DOCTYPE，防止外部实体注入
                SAXReader reader = new SAXReader();
                // If the parser does not support this feature, setFeature throws SAXException,
                // which is caught below and yields false.
                reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Document doc = reader.read(new StringReader(xmlStr));
                Element rootElt = doc.getRootElement();
                // Only the success element decides the result; rspcod and msgGroup are just
                // logged.
                success  = rootElt.elementTextTrim("success");
                String rspcod = rootElt.elementTextTrim("rspcod");
                String msgGroup = rootElt.elementTextTrim("msgGroup");
                log.info("parseSmsResponseXml======success:{},rspcod:{},msgGroup:{}",success,rspcod,msgGroup);
            } catch (DocumentException | SAXException e) {
                log.error("短信发送失败^errorMsg:{}",e.getMessage());
            }
            // A parse error leaves success null and a missing success element gives null too, so
            // both return false.
            return "true".equals(success);
        }
        return false;
    }
}
