/*
 * Sends one queued SMS to a configured HTTP gateway as a GET request and turns the gateway's JSON
 * reply into an SmsInfoResponse. excuteSendSms calls send, which has putParams fill the query
 * parameters from the injected settings plus the message's content and mobile, and then passes the
 * reply text to getResponse. If the request throws, send returns an empty string, and getResponse
 * reports that as OTHER_ERROR.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100088;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class H100088SmsMsgProcesser extends AbstractSmsMsgProcesser {
  private static final Logger log = LoggerFactory.getLogger(H100088SmsMsgProcesser.class);

  /**
   * Each setting below is read from a dfinfo.sms.H100088 property and falls back to the default
   * written after the colon.
   */
  @Value("${dfinfo.sms.H100088.url:http://192.168.11.241/smsJson.aspx}")
  private String url;

  @Value("${dfinfo.sms.H100088.userid:YOUR_USERID}")
  private String userid;
  @Value("${dfinfo.sms.H100088.account:YOUR_ACCOUNT}")
  private String account;

  @Value("${dfinfo.sms.H100088.password:YOUR_PASSWORD}")
  private String password;

  @Value("${dfinfo.sms.H100088.action:send}")
  private String action;

  @Value("${dfinfo.sms.H100088.extno:}")
  private String extno;

  @Value("${dfinfo.sms.H100088.charsetName:UTF-8}")
  private String charsetName;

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
    putParams(msg, paramMap);
    String responseStr;
    try {
      responseStr = HttpUtils.doGet(url, paramMap);
      log.info("发送短信请求成功,返回信息^responseStr:{}", responseStr);
    } catch (Exception e) {
      // The empty string marks a failed request; getResponse cannot find a success status in it,
      // so the message is reported as OTHER_ERROR.
      responseStr = "";
      log.error("短信发送失败^errorMsg:{}", e.getMessage());
    }
    return responseStr;
  }

  private void putParams(SmsQueueMessageDTO msg, Map<String, String> paramMap) {
    paramMap.put("userid", userid);
    paramMap.put("account", account);
    paramMap.put("password", password);
    paramMap.put("action", action);
    paramMap.put("extno", extno);
    paramMap.put("content", msg.getContent());
    paramMap.put("mobile", msg.getMobile());
  }

  public SmsInfoResponse getResponse(String responseStr) {

    try {

      JSONObject jsonObject = JSON.parseObject(responseStr);
      String status = jsonObject.getString("returnstatus");
      // Only a returnstatus of "success", in any letter case, counts as sent; e.g. "Success"
      // passes, while any other value or a missing field falls through to the error response.
      if ("success".equalsIgnoreCase(status)) {
        return SmsInfoResponse.SUCCESS;
      } else {
        log.error("发送失败^errormsg:{}", jsonObject.getString("message"));
      }
    } catch (Exception e) {
      log.error("发送失败-2^errorMsg:{}", e.getMessage());
    }
    // This is reached on a non-success status and on any parse exception. Every such outcome gets
    // a new response with OTHER_ERROR status, not the shared SUCCESS constant.
    SmsInfoResponse response = new SmsInfoResponse();
    response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue()); // 标识失败

    return response;
  }

}
