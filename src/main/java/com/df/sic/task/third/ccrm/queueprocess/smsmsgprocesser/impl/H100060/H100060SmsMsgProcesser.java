/*
 * Sends one SMS through the SendSmsApi client, which is built from the configured url, apiKey and
 * accesskey. excuteSendSms runs send, which picks a plain or a variable-template call and reduces
 * the gateway reply to a short string. getResponse then turns that string into an SmsInfoResponse,
 * where only the exact text "success" counts as sent. The static getRandomNickname stands apart
 * from this path and builds a random string of letters and digits.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100060;

import com.alibaba.fastjson.JSON;
import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;

import io.github.silencelwy.smsapi.SendSmsApi;
import io.github.silencelwy.smsapi.vo.MessageSendResVo;
import io.github.silencelwy.smsapi.vo.SmsResponse;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class H100060SmsMsgProcesser extends AbstractSmsMsgProcesser {
    private static final Logger log = LoggerFactory.getLogger(H100060SmsMsgProcesser.class);

    @Value("${dfinfo.sms.H100060.apiKey:API_KEY_PLACEHOLDER}")
    private String apiKey;
    @Value("${dfinfo.sms.H100060.accesskey:ACCESS_KEY_PLACEHOLDER}")
    private String accesskey;
    @Value("${dfinfo.sms.H100060.url:http://203.0.113.10:8080/message/send}")
    private String url;

    @Autowired
    private H100060SmsMsgProcesser h100060SmsMsgProcesser;
    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}", msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response=getResponse(responseStr);
        return response;
    }

    /**
     * 发送请求
     */
    private String send(SmsQueueMessageDTO msg) {
        // The client is obtained on every call, so it always uses the field values current at that
        // moment.
        SendSmsApi sendSmsApi=SendSmsApi.getInstance(url,apiKey,accesskey);
        // The API takes a set of recipients, but this set only ever holds the one mobile number
        // from the message.
        HashSet<String> mobileSet=new HashSet<>();
        mobileSet.add(msg.getMobile());

        SmsResponse<MessageSendResVo> sendResVoSmsResponse;
        // 模板参数以逗号分隔，有参数时按变量模板发送
        if (StringUtils.isNotEmpty(msg.getTemplateParams())) {
            LinkedList<String> list=new LinkedList<>();
            // For example, "Zhang,10:30" becomes ["Zhang","10:30"]. A value that itself holds a
            // comma is split in two. Trailing empty pieces are dropped by String.split, so "a,b,"
            // yields two parameters.
            String[] templateParams = msg.getTemplateParams().split(",");
            for (String templateParam : templateParams) {
                list.add(templateParam);
            }
            sendResVoSmsResponse = sendSmsApi.sendHasVar(msg.getTemplateId(), list, mobileSet);
        } else {
            sendResVoSmsResponse = sendSmsApi.send(msg.getTemplateId(), mobileSet);
        }
        log.info("返回信息^sendResponse:{}", JSON.toJSONString(sendResVoSmsResponse));
            sendResVoSmsResponse.getRequestId();
            // Code 200 only means the submission was accepted; failPhones then decides the
            // outcome. When it is empty, send returns "success". Otherwise it returns the
            // gateway's desc text, which getResponse does not equal to "success" and so maps to
            // OTHER_ERROR. Any other code returns "fail".
            if (200== sendResVoSmsResponse.getCode()){
                System.out.println("提交短信成功");
                MessageSendResVo data = sendResVoSmsResponse.getData();
                data.getMsgId();
                String desc = data.getDesc();
                String failPhones = data.getFailPhones();
                if(StringUtils.isEmpty(failPhones)){
                    return "success";
                }else{
                    return desc;
                }
            }else{
               return "fail";
                }
    }

    private SmsInfoResponse getResponse(String responseStr){
        SmsInfoResponse smsInfoResponse=new SmsInfoResponse();
        // OTHER_ERROR is set up front, so every string other than the exact "success" falls
        // through to this object. That includes "fail", a gateway description and null.
        smsInfoResponse.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
        try {
            if("success".equals(responseStr)){
                return SmsInfoResponse.SUCCESS;
            }
        }catch (Exception e){
            log.error("解析短信返回数据失败^errorMsg:{}", e.getMessage());
        }
        return smsInfoResponse;
    }

// 产生昵称变量
    public static String getRandomNickname(int length) {
        // 承载生成结果的变量
        String val = "";
        // Each position first flips between letter and digit. A letter then flips between base 65
        // ('A') and base 97 ('a') and adds 0 to 25; for example, 97 + 2 gives 'c'. A length of
        // zero or below skips the loop and returns an empty string.
        Random random = new Random();
        // 生成结果的一部分是由不同位置的字母拼凑而成
        for (int i = 0; i < length; i++) {
            // 0代表当前位置生成字母，1代表当前位置生成数字
            String charOrNum = (random.nextInt(2) % 2 == 0) ? "char" : "num";
            if ("char".equalsIgnoreCase(charOrNum)) {
                // 本条件下该位置生成字母
                // 0代表当前位置生成大写字母，1代表当前位置生成小写字母
                int choice = (random.nextInt(2) % 2 == 0) ? 65 : 97;
                val += (char) (choice + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                // 本条件下该位置生成数字
                val += String.valueOf(random.nextInt(10));
            }
        }
        return val;
    }

}
