/*
 * Sends an SMS by an HTTP GET to the configured url through HttpUtils.doGet, passing an empty
 * parameter map. It then reads the JSON reply's returnstatus field. excuteSendSms chains send and
 * getResponse; any transport failure becomes an empty string, which can never be read as success.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100061;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class H100061SmsMsgProcesser extends AbstractSmsMsgProcesser {
    private static final Logger log = LoggerFactory.getLogger(H100061SmsMsgProcesser.class);

    @Value("${dfinfo.sms.H100061.url:http://sms-gateway.example/message-service/v1/message/send}")
    private String url;

    @Value("${dfinfo.sms.H100061.publicKey:MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJvj4a0icS0hqW82ZdYxDMtRmQIwm154T+1r4kxrFgWLcyn7LVfc5CxbfsbSadRn7eWeBFY1aTUb/fo0PMN94R6M2ymiTxLJYnPwBq4r8Nn8xUsih8AlNwee6jNh+E15LWzyzsjBF2E6hD25JqSjK138PFct2SFrN6PWaZOd3jyQIDAQAB}")
    private String publicKey;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}", msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response=getResponse(responseStr);
        return response;
    }


    /**
     * Exceptions from doGet are caught here and turned into "" after logging, so excuteSendSms
     * never sees them.
     */
    public String send(SmsQueueMessageDTO msg){
        HashMap<String, String> paramMap = new HashMap<>();
        String responseStr;
        try {
            responseStr = HttpUtils.doGet(url, paramMap);
            log.info("发送短信请求成功,返回信息^responseStr:{}", responseStr);

        } catch (Exception e) {
            responseStr = "";
            log.error("短信发送失败^errorMsg:{}", e.getMessage());
        }
        return responseStr;
    }
    /**
     * For example, {"returnstatus":"Success"} returns SUCCESS, because the match ignores case.
     * {"returnstatus":"Faild","message":"x"} logs x and returns OTHER_ERROR. Text that is empty or
     * not JSON ends in the catch block, which also leads to OTHER_ERROR.
     */
    public SmsInfoResponse getResponse(String responseStr){
        try {
            JSONObject jsonObject=JSON.parseObject(responseStr);
            String status=jsonObject.getString("returnstatus");
            if("success".equalsIgnoreCase(status)){
                return SmsInfoResponse.SUCCESS;
            }else{
                log.error("发送失败^errormsg:{}",jsonObject.getString("message"));
            }
        }catch (Exception e){
            log.error("发送失败-2^errorMsg:{}", e.getMessage());
        }
        // A fresh object is built for each failure, so the shared SUCCESS constant is never
        // changed.
        SmsInfoResponse response=new SmsInfoResponse();
        response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
        return response;
    }

}
