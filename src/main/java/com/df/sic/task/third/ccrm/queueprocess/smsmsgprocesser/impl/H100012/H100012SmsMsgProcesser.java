/*
 * Sends one queued SMS through the H100012 HTTP gateway and turns the gateway's reply into an
 * SmsInfoResponse. excuteSendSms builds a request object from configured account values and the
 * message, serialises it to JSON, posts it to a URL chosen by SMS type, then hands the raw reply
 * to getResponse. getRequestDTO fills the fields, sets the mac and only then Base64-encodes every
 * field.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100012;

import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.enums.SmsInfoType;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.utils.Base64Util;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 短信发送处理实现类
 */
@Component
public class H100012SmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger log = LoggerFactory.getLogger(H100012SmsMsgProcesser.class);

    /**
     * Each gateway property falls back to the string "0" when it is not configured.
     */
    @Value("${dfinfo.sms.H100012.sms.url:0}")
    private String smsUrl;
    @Value("${dfinfo.sms.H100012.template.url:0}")
    private String templateUrl;
    @Value("${dfinfo.sms.H100012.ecName:0}")
    private String ecName;
    @Value("${dfinfo.sms.H100012.apId:0}")
    private String apId;
    @Value("${dfinfo.sms.H100012.sign:0}")
    private String sign;
    @Value("${dfinfo.sms.H100012.addSerial:0}")
    private String addSerial;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}", msg);
        //生成请求网关参数dto
        H100012SmsDTO h100012SmsDTO = getRequestDTO(msg);
        //dto转json
        String json = JSONObject.toJSONString(h100012SmsDTO);
        //根据短信类型，选择请求地址
        SmsInfoType smsInfoType = SmsInfoType.getByValue(msg.getSmsType());
        // Only TEMPLATE messages go to templateUrl; SEND, POINT_TO_POINT and any other type post
        // to smsUrl.
        String url = smsUrl;
        if (smsInfoType == SmsInfoType.TEMPLATE) {
            url = templateUrl;
        }
        //http请求
        String responseStr = HttpUtils.doPost(url, json);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        // The raw body is logged first so a reply that fails to parse as H100012SmsResponse can
        // still be inspected.
        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }


    private SmsInfoResponse getResponse(String responseStr) {
        log.info("请求发送短信返回数据^response:{}", responseStr);
        H100012SmsResponse h100012SmsResponse = JSONObject.parseObject(responseStr, H100012SmsResponse.class);
        // A send counts as successful only when the reply parses to an object whose success flag
        // is true; the shared SUCCESS instance is returned.
        if (h100012SmsResponse != null && h100012SmsResponse.getSuccess()) {
            //发送成功
            log.info("短信发送成功!");
            return SmsInfoResponse.SUCCESS;
        }

        log.error("短信发送失败^errorMsg:{}", responseStr);
        //发送失败
        SmsInfoResponse response = new SmsInfoResponse();
        // A body that parses to null gets OTHER_ERROR; otherwise the gateway's own rspcod becomes
        // the status unchanged.
        if (h100012SmsResponse == null) {
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
        } else {
            response.setStatus(h100012SmsResponse.getRspcod());
        }
        return response;
    }

    /**
     * 生成请求网关参数dto
     */
    private H100012SmsDTO getRequestDTO(SmsQueueMessageDTO msg) {
        // The type is resolved from the message again here, just as excuteSendSms does, and it
        // decides which fields are filled.
        SmsInfoType smsInfoType = SmsInfoType.getByValue(msg.getSmsType());
        H100012SmsDTO h100012SmsDTO = new H100012SmsDTO();
        h100012SmsDTO.setEcName(ecName);
        h100012SmsDTO.setApId(apId);
        h100012SmsDTO.setSign(sign);
        h100012SmsDTO.setAddSerial(addSerial);
        // A type that matches none of the three branches leaves mobiles, content, params and
        // templateId unset, so only the account fields are filled.
        if (smsInfoType == SmsInfoType.SEND) {
            //发送请求
            h100012SmsDTO.setMobiles(msg.getMobile());
            h100012SmsDTO.setContent(msg.getContent());
        } else if (smsInfoType == SmsInfoType.POINT_TO_POINT) {
            //点对点短信请求 使用json 解析
            h100012SmsDTO.setMobiles("");
            // Point-to-point messages carry the number inside content, e.g. mobile m and text t
            // give content {"m":"t"}, while mobiles stays empty.
            JSONObject contentJson = new JSONObject();
            contentJson.put(msg.getMobile(), msg.getContent());
            String content = contentJson.toJSONString();
            h100012SmsDTO.setContent(content);
        } else if (smsInfoType == SmsInfoType.TEMPLATE) {
            //模板短信
            h100012SmsDTO.setParams(msg.getTemplateParams());
            h100012SmsDTO.setMobiles(msg.getMobile());
            h100012SmsDTO.setTemplateId(msg.getTemplateId());
        }
        //生成mac
        h100012SmsDTO.setMac(h100012SmsDTO.getMD5());
        //进行base64加密
        h100012SmsDTO.setMac(Base64Util.encode(h100012SmsDTO.getMac()));
        // getMD5 has already run on the unencoded fields, so the mac covers the plain values;
        // encoding before the mac step would change what it is computed from.
        h100012SmsDTO.setContent(Base64Util.encode(h100012SmsDTO.getContent()));
        h100012SmsDTO.setParams(Base64Util.encode(h100012SmsDTO.getParams()));
        h100012SmsDTO.setSign(Base64Util.encode(h100012SmsDTO.getSign()));
        h100012SmsDTO.setMobiles(Base64Util.encode(h100012SmsDTO.getMobiles()));
        h100012SmsDTO.setAddSerial(Base64Util.encode(h100012SmsDTO.getAddSerial()));
        h100012SmsDTO.setApId(Base64Util.encode(h100012SmsDTO.getApId()));
        h100012SmsDTO.setEcName(Base64Util.encode(h100012SmsDTO.getEcName()));
        //模板Id，进行base64加密
        h100012SmsDTO.setTemplateId(Base64Util.encode(h100012SmsDTO.getTemplateId()));
        // Every field, the mac included, is returned in its Base64-encoded form.
        return h100012SmsDTO;
    }
}
