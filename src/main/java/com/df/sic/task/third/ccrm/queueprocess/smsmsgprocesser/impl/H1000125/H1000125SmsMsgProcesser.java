/*
 * Sends an SMS by posting a small JSON object to a configurable URL, then maps the reply to a
 * SmsInfoResponse. The object holds the content, a fixed source tag and the phone number.
 * excuteSendSms calls send and then getResponse, logging the message and the raw reply. Only the
 * injected url is kept between calls.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H1000125;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

@Component
@Data
public class H1000125SmsMsgProcesser extends AbstractSmsMsgProcesser{

    private static final Logger log = LoggerFactory.getLogger(H1000125SmsMsgProcesser.class);

    /**
     * POST target; can be overridden through dfinfo.sms.H1000125.url.
     */
    @Value("${dfinfo.sms.H1000125.url:http://203.0.113.10:9280/sendmessage}")
    private String url;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}", msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }



    /**
     * 发送消息
     *
     * @param msg 消息
     * @return 响应结果字符串
     */
    public String send(SmsQueueMessageDTO msg) {

        // A null content or mobile is stored in the map as null, and fastjson omits null values by
        // default, so that key is then absent from the posted body.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("sms_content", msg.getContent());
        paramMap.put("sms_source", "CCRM");
        paramMap.put("tel", msg.getMobile());
        return HttpUtils.doPost(url, JSON.toJSONString(paramMap));
    }

    /**
     * 将http响应内容转换为SmsInfoResponse对象
     *
     * @param responseStr http响应内容
     * @return SmsInfoResponse
     */
    public SmsInfoResponse getResponse(String responseStr) {
        SmsInfoResponse response;

        // Replies that are null or lack the word count go straight to the error branch, so those
        // bodies are never parsed.
        if((responseStr!=null && responseStr.contains("count"))){
            try {

                // Expects a reply shaped like {"query":[{"count":1}]}. A missing or empty query
                // array throws, and the catch turns that into OTHER_ERROR.
                JSONObject jsonObject = JSON.parseObject(responseStr);
                Integer count = jsonObject.getJSONArray("query").getJSONObject(0).getInteger("count");
                // count为1表示发送成功
                if (count == 1) {
                    response = SmsInfoResponse.SUCCESS;
                } else {
                    response = new SmsInfoResponse();
                    response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());

                }
            }catch (Exception e){
                log.error("格式化短信返回内容失败^msg:{},err:{}, res:{}", e.getMessage(), e.getStackTrace(), responseStr);
                response = new SmsInfoResponse();
                response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            }
        }else{
            response = new SmsInfoResponse();
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            log.error("发送失败-2^errorMsg:{}", responseStr);
        }

        return response;

    }
}
