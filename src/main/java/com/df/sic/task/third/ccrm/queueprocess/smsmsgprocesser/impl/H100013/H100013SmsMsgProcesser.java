/*
 * Sends one queued SMS through an HTTP GET call to a configured gateway URL and parses the JSON
 * reply into an SmsInfoResponse. The message's smsType selects one of two branches. SEND passes
 * one mobile number and its content with the send account. POINT_TO_POINT passes a combined mobile
 * and content list with a separate account. Both branches share the url and the rt value. The
 * credentials and extension codes come from Spring properties, and each falls back to "0" when
 * unset.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100013;

import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoType;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 通过HTTP接口发送短信
 */
@Component
public class H100013SmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger logger = LoggerFactory.getLogger(H100013SmsMsgProcesser.class);

    /**返回json格式*/
    private static final String RT = "json";
    /**发送短信地址*/
    @Value("${dfinfo.sms.url:0}")
    private String url;
    /**发送短信 账号*/
    @Value("${dfinfo.sms.send.account:0}")
    private String accountSend;
    /**点对点 短信 账号*/
    @Value("${dfinfo.sms.p2p.account:0}")
    private String accountP2p;
    /**发送短信 密码*/
    @Value("${dfinfo.sms.send.password:0}")
    private String passwordSend;
    /**点对点 短信 密码*/
    @Value("${dfinfo.sms.p2p.password:0}")
    private String passwordP2p;
    /**发送短信 扩展码*/
    @Value("${dfinfo.sms.send.extno:0}")
    private String extnoSend;
    /**点对点 短信 扩展码*/
    @Value("${dfinfo.sms.p2p.extno:0}")
    private String extnoP2p;

    /**
     * 执行发送短信
     *
     * @param msg 短信相关信息
     * @return 短信返回信息
     */
    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        logger.info("执行发送短信^msg:{}", msg);
        // A type that matches neither SEND nor POINT_TO_POINT skips both branches, so no HTTP call
        // is made and the method returns null.
        SmsInfoType smsInfoType = SmsInfoType.getByValue(msg.getSmsType());
        SmsInfoResponse response = null;
        if (smsInfoType == SmsInfoType.SEND) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("action", smsInfoType.getAction());
                params.put("account", accountSend);
                params.put("password", passwordSend);
                params.put("mobile", msg.getMobile());
                params.put("content", msg.getContent());
                params.put("extno", extnoSend);
                params.put("rt", RT);
                // A null reply from doGet leaves response null rather than an empty object, so
                // callers must handle a null result.
                String resJson = HttpUtils.doGet(url, params);
                if (resJson != null) {
                    response = JSONObject.parseObject(resJson, SmsInfoResponse.class);
                }
            } catch (Exception e) {
                // Only the exception message is logged and the method then returns null, so a
                // network or parse failure looks the same to the caller as an unknown type.
                logger.error("调用发送短信接口失败^errormsg:{}", e.getMessage());
            }
        } else if (smsInfoType == SmsInfoType.POINT_TO_POINT) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("action", smsInfoType.getAction());
                params.put("account", accountP2p);
                params.put("password", passwordP2p);
                params.put("extno", extnoP2p);
                // The mobile number is joined to the rest of the list with '#', e.g. mobile
                // "13900000000" and list "hello" become "13900000000#hello".
                params.put("mobileContentList", msg.getMobile() + "#" + msg.getMobileContentList());
                params.put("rt", RT);
                String resJson = HttpUtils.doGet(url, params);
                if (resJson != null) {
                    response = JSONObject.parseObject(resJson, SmsInfoResponse.class);
                }
            } catch (Exception e) {
                logger.error("调用发送短信接口失败^errormsg:{}", e.getMessage());
            }
        }
        return response;
    }
}
