/*
 * Sends one queued SMS by posting a form to an HTTP gateway and turning the gateway's text reply
 * into a SmsInfoResponse. excuteSendSms calls send, which builds the form through getParam from
 * the configured gateway credentials plus the message's content and mobile number, then passes the
 * reply to getResponse. A transport exception is caught and replaced with an empty reply, so it
 * comes back as OTHER_ERROR instead of reaching the caller.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H1000151;

import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import java.util.HashMap;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Data
@Component
public class H1000151SmsMsgProcesser extends AbstractSmsMsgProcesser {
    private static final Logger log = LoggerFactory.getLogger(H1000151SmsMsgProcesser.class);
    /**
     * The gateway endpoint and credentials come from dfinfo.sms.* properties, falling back to the
     * value after the colon when a property is unset.
     */
    @Value("${dfinfo.sms.url:http://172.18.80.12:8513/sms/Api/Send.do}")
    private String url;
    @Value("${dfinfo.sms.spCode:your-sp-code}")
    private String spCode;
    @Value("${dfinfo.sms.loginName:your-login-name}")
    private String loginName;
    @Value("${dfinfo.sms.password:your-password}")
    private String password;
    /**
     * @Description: 短信发送实现
     * @return: com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse
     */
    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}", msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }
    public String send(SmsQueueMessageDTO msg) {
        HashMap<String, String> map = getParam(msg);
        String responseStr = null;
        String realUrl = url;
        try {
            responseStr = HttpUtils.doPostForm(realUrl, map,"utf-8");
            log.info("发送短信请求成功,返回信息^responseStr:{}", responseStr);
        } catch (Exception e) {
            // An empty string rather than null keeps the failure path uniform: getResponse finds
            // no "result=0" in it and reports OTHER_ERROR.
            responseStr = "";
            log.error("短信发送失败^errorMsg:{}",e.getMessage());
        }
        return responseStr;
    }
    /**
     * @Description: 获取参数
     * @return: java.util.HashMap<java.lang.String,java.lang.String>
     */
    private HashMap<String, String> getParam(SmsQueueMessageDTO msg) {
        HashMap<String, String> param = new HashMap<>();
        param.put("SpCode", spCode);
        param.put("LoginName", loginName);
        param.put("Password", password);
        param.put("MessageContent",  msg.getContent());
        param.put("UserNumber", msg.getMobile());
        // SerialNumber is "597" followed by the current epoch millis; for example, millis
        // 1700000000000 gives "5971700000000000". Two sends in the same millisecond get the same
        // serial.
        param.put("SerialNumber", "597"+System.currentTimeMillis()+"");
        param.put("ScheduleTime", "");
        return param;
    }
    /**
     * @Description: 获取发送结果
     * @return: com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse
     */
    public SmsInfoResponse getResponse(String responseStr) {
        SmsInfoResponse response;
        // Success is a substring test, so a reply such as "result=0&description=ok" counts. Null,
        // empty or any other reply falls to the error branch.
        if (responseStr != null && responseStr.contains("result=0")) {
            response = SmsInfoResponse.SUCCESS;
        } else {
            // Failure builds a new response with only its status set, while success reuses the
            // shared SUCCESS value.
            response = new SmsInfoResponse();
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            log.error("发送失败-2^errorMsg:{}", responseStr);
        }
        return response;
    }
    
    
}
