/*
 * Sends a queued SMS as an HTTP GET. Its parameters carry the account name, apikey, mobile,
 * content and a UTF-8 encode flag. The reply text is then judged: the result is SUCCESS only when
 * the reply contains "success:", and null or any other text gives OTHER_ERROR. Lombok @Data adds
 * getters and setters for url, userName and apikey, so the injected values can be overwritten.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100058;

import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import java.util.HashMap;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Data
@EqualsAndHashCode(callSuper=false)
public class H100058SmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger log = LoggerFactory.getLogger(H100058SmsMsgProcesser.class);

    @Value("${dfinfo.sms.H100058.url:http://apih.106i.cn:8086/smssend/singleSend}")
    private String url;

    /**
     * The property key and the request parameter are both named username, while the field is
     * userName.
     */
    @Value("${dfinfo.sms.H100058.username:your-username}")
    private String userName;

    @Value("${dfinfo.sms.H100058.apikey:your-apikey}")
    private String apikey;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}",msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}",responseStr);

        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }

    /**
     * Nothing is caught here, so anything doGet throws reaches the caller of excuteSendSms.
     */
    public String send(SmsQueueMessageDTO msg) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("username",userName);
        paramMap.put("apikey",apikey);
        paramMap.put("mobile",msg.getMobile());
        paramMap.put("encode","UTF-8");

        paramMap.put("content",msg.getContent());
        String responseStr = HttpUtils.doGet(url, paramMap);
        return responseStr;
    }

    public SmsInfoResponse getResponse(String responseStr){
        SmsInfoResponse response;
        // This is a case-sensitive substring check: a reply such as "success:42" passes, while
        // "Success:42" or "error:1" does not.
        if(responseStr != null && responseStr.contains("success:")){
            response = SmsInfoResponse.SUCCESS;
            log.info("短信发送成功^res:{}",responseStr);
        }else {
            //其他异常
            response = new SmsInfoResponse();
            //默认异常
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            log.error("发送失败-2^errorMsg:{}",responseStr);
        }
        return response;
    }
}
