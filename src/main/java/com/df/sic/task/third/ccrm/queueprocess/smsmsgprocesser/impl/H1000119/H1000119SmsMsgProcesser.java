/*
 * Sends one SMS per queue message over HTTP. The message's mobile and content are combined with
 * configured account fields into a JSON string that carries an MD5 mac over the same values. The
 * whole string is Base64-encoded and POSTed to the configured url. The reply text is then mapped
 * to a success or error response. All settings are read from the dfinfo.sms.H100090 properties, so
 * they are shared with any other bean bound to those keys.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H1000119;

import com.alibaba.fastjson.JSON;
import com.alibaba.nacos.common.utils.MD5Utils;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100090.H100090SmsMsgProcesser;
import com.df.sic.task.third.ccrm.utils.Base64Util;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 短信发送处理实现类(使用HTTP请求,返回HTTP请求体)-H100090(此类使用了Base64加密)
 *
 */
@Component
@Data
public class H1000119SmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger log = LoggerFactory.getLogger(H1000119SmsMsgProcesser.class);

    @Value("${dfinfo.sms.H100090.url:http://203.0.113.1:1992/sms/norsubmit}")
    private String url;
    @Value("${dfinfo.sms.H100090.ecName:示例单位}")
    private String ecName;
    @Value("${dfinfo.sms.H100090.apId:your-ap-id}")
    private String apId;
    @Value("${dfinfo.sms.H100090.sign:your-sign}")
    private String sign;
    @Value("${dfinfo.sms.H100090.addSerial:}")
    private String addSerial;
    @Value("${dfinfo.sms.H100090.secretKey:your-secret-key}")
    private String secretKey;

    /**
     * Drives H100090SmsMsgProcesser rather than this class, setting its fields by hand, printing
     * its mac and then the JSON of a real send attempt.
     */
    public static void main(String[] args) {
        SmsQueueMessageDTO msg = new SmsQueueMessageDTO();
        msg.setMobile("13800000000");
        msg.setContent("你好");
        H100090SmsMsgProcesser h = new H100090SmsMsgProcesser();
        h.setUrl("http://203.0.113.1:1992/sms/norsubmit");
        h.setApId("your-ap-id");
        h.setEcName("示例单位");
        h.setSign("your-sign");
        h.setAddSerial("");
        h.setSecretKey("your-secret-key");
        System.out.println("mac:"+h.getMacMd5(msg));

        SmsInfoResponse smsInfoResponse = h.excuteSendSms(msg);
        System.out.println(JSON.toJSONString(smsInfoResponse));
    }

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}", msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }

    public String send(SmsQueueMessageDTO msg) {
        HashMap<String, String> paramMap = new HashMap<>();
        String param = null;
        try {
            param = getParams(msg, paramMap);
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        // The entire JSON text, not each field, is Base64-encoded and becomes the raw POST body.
        param = Base64Util.encode(param);
        String responseStr;
        try {
            responseStr = HttpUtils.doPost(url, param);
            log.info("发送短信请求成功,返回信息^responseStr:{}", responseStr);
        }
        catch (Exception e) {
            responseStr = "";
            log.error("短信发送失败^errorMsg:{}", e.getMessage());
        }
        return responseStr;
    }

    /**
     * Builds the JSON by plain string concatenation in a fixed field order, and inserts each value
     * between quotes as it stands.
     */
    public String getParams(SmsQueueMessageDTO msg, HashMap<String, String> paramMap) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb
            .append("{")
            .append("\"ecName\":\"")
            .append(new String(ecName.getBytes(StandardCharsets.UTF_8)))
            .append("\",")
            .append("\"apId\":\"")
            .append(apId)
            .append("\",")
            .append("\"secretKey\":\"")
            .append(secretKey)
            .append("\",")
            .append("\"mac\":\"")
            .append(getMacMd5(msg))
            .append("\",")
            .append("\"content\":\"")
            .append(msg.getContent())
            .append("\",")
            .append("\"mobiles\":\"")
            .append(msg.getMobile())
            .append("\",")
            .append("\"sign\":\"")
            .append(sign)
            .append("\",")
            .append("\"addSerial\":\"")
            .append(addSerial)
            .append("\"")
            .append("}");
        return sb.toString();
    }

    /**
     * Returns the hex MD5 of ecName, apId, secretKey, mobile, content, sign and addSerial joined
     * with no separator, hashed as UTF-8. Changing this order or adding a separator gives a
     * different digest for the same message.
     */
    public String  getMacMd5(SmsQueueMessageDTO msg){
        StringBuffer sb = new StringBuffer();
        sb.append(ecName)
            .append(apId)
            .append(secretKey)
            .append(msg.getMobile())
            .append(msg.getContent())
            .append(sign)
            .append(addSerial);
        return MD5Utils.md5Hex(sb.toString(),"UTF-8");
    }

    public SmsInfoResponse getResponse(String responseStr) {
        SmsInfoResponse response;
        // The test is an exact substring match, so a reply written as "success": true with a space
        // does not match and counts as failure. Null and empty replies also fall to the error
        // branch.
        if (responseStr != null && responseStr.contains("\"success\":true")) {
            // The shared SUCCESS instance is returned as is, while each failure gets a new object
            // whose status is set to OTHER_ERROR.
            response = SmsInfoResponse.SUCCESS;
        } else {
            response = new SmsInfoResponse();
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            log.error("发送失败-2^errorMsg:{}", responseStr);
        }
        return response;
    }

}
