/*
 * Sends one queued SMS as a JSON POST and turns the reply into an SmsInfoResponse. excuteSendSms
 * calls send, which builds the body, puts the configured password in the Authorization header and
 * returns the reply text, or an empty string if the call throws. getResponse then reads the Status
 * field. "1" gives SmsInfoResponse.SUCCESS. Any other value, a missing field, or an empty or
 * unparseable reply gives a new response with OTHER_ERROR status.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100053;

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
public class H100053SmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger log = LoggerFactory.getLogger(H100053SmsMsgProcesser.class);

    @Value("${dfinfo.sms.H100053.url:http://172.31.21.8/API/SMS/Send}")
    private String url;

    /**
     * Sent unchanged as the whole Authorization header value, so any scheme prefix must be part of
     * the configured value.
     */
    @Value("${dfinfo.sms.H100053.password:Basic your-credentials}")
    private String password;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}",msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}",responseStr);

        return getResponse(responseStr);
    }

    public String send(SmsQueueMessageDTO msg){
        //组装消息头
        HashMap<String,String> headers = new HashMap<>();
        headers.put("Authorization",password);
        //组装消息体
        StringBuilder sb = new StringBuilder();
        // Only the content passes through toJSONString, which quotes and escapes it; the mobile is
        // placed raw inside quotes. For mobile 123 and content hi the body is
        // {"Tel":["123"],"Msg":"hi"}.
        sb.append("{\"Tel\":")
                .append("[\"").append(msg.getMobile()).append("\"],")
                .append("\"Msg\":").append(JSONObject.toJSONString(msg.getContent()))
                .append("}");
        //发送消息
        String responseStr = "";
        try{
            responseStr = HttpUtils.doPost(url, sb.toString(), headers);
            log.info("发送短信请求成功,返回信息^responseStr:{}",responseStr);
        }catch (Exception e){
            // The failure is logged, not thrown, so the caller gets no exception from the HTTP
            // call; the empty string then ends as OTHER_ERROR in getResponse.
            responseStr = "";
            log.error("短信发送失败^errorMsg:{}", e.getMessage());
        }
        return responseStr;
    }

    public static void main(String[] args) {
        String responseStr = "{\"status\":1}";
        JSONObject jsonObject = JSONObject.parseObject(responseStr);
        String status = jsonObject.getString("status");
        System.out.println(status);
    }

    public SmsInfoResponse getResponse(String responseStr){

        SmsInfoResponse response;
        try {
            JSONObject jsonObject = JSONObject.parseObject(responseStr);
            String status = jsonObject.getString("Status");
            // The key "Status" is case-sensitive; getString also turns a numeric 1 into "1", so
            // both forms count as success.
            if("1".equals(status)){
                // The same SUCCESS object is returned for every success, so callers should not
                // modify it.
                response = SmsInfoResponse.SUCCESS;
            }else {
                response = new SmsInfoResponse();
                //默认异常
                response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
                log.error("发送失败-1^errorMsg:{}",responseStr);
            }
        } catch (Exception e) {
            response = new SmsInfoResponse();
            //默认异常
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            log.error("发送失败-2^errorMsg:{}",responseStr);
        }
        return response;
    }

    /**
     * These setters overwrite the injected endpoint and header value, and later calls to send use
     * the new ones.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
