/*
 * Sends one queued SMS to a configured gateway as a POST whose body is Base64-encoded JSON, and
 * turns the reply into an SmsInfoResponse. excuteSendSms calls send; send has getParams build the
 * JSON by hand from the injected settings and the message, including a mac field that getMacMd5
 * computes over the same values. send then encodes and posts the body, and getResponse checks the
 * reply text. The mac uses the raw mobile and content, while the body carries them JSON-escaped.
 * If the request throws, send returns an empty string, which is reported as OTHER_ERROR.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100090;

import com.alibaba.nacos.common.utils.MD5Utils;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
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

@Component
@Data
public class H100090SmsMsgProcesser extends AbstractSmsMsgProcesser {
  private static final Logger log = LoggerFactory.getLogger(H100090SmsMsgProcesser.class);

  @Value("${dfinfo.sms.H100090.url:http://203.0.113.25:1992/sms/norsubmit}")
  private String url;
  @Value("${dfinfo.sms.H100090.apId:YOUR_AP_ID}")
  private String apId;
  @Value("${dfinfo.sms.H100090.ecName:示例企业1}")
  private String ecName;
  @Value("${dfinfo.sms.H100090.sign:YOUR_SIGN}")
  private String sign;
  @Value("${dfinfo.sms.H100090.addSerial:}")
  private String addSerial;
  @Value("${dfinfo.sms.H100090.secretKey:YOUR_SECRET_KEY}")
  private String secretKey;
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
    // The JSON text is Base64-encoded, and the encoded string is what doPost sends as the request
    // body.
    param = Base64Util.encode(param);
    String responseStr;
    try {
      responseStr = HttpUtils.doPost(url, param);
      log.info("发送短信请求成功,返回信息^responseStr:{}", responseStr);
    } catch (Exception e) {
      responseStr = "";
      log.error("短信发送失败^errorMsg:{}", e.getMessage());
    }
    return responseStr;
  }

  /**
   * ecName: 集团或企业账号
   * apId: 应用编号(节点应用)
   * secretKey: 密钥
   * mac: 采用MD5加密：MD5(ecName+apId+secretKey+mobile+content+sign+addSerial)
   * * 注意：mobile和content是指请求参数里传入的手机号和消息内容原文。
   * content: 短信内容
   * mobiles: 手机号
   * sign: 用户签名
   * addSerial: 拓展号码，默认空串
   *
   * @return JSONString
   */
  public String getParams(SmsQueueMessageDTO msg,
                          HashMap<String, String> paramMap) throws UnsupportedEncodingException {
    // The JSON is assembled by string concatenation in a fixed field order. Only content and
    // mobiles pass through escapeJson; the configured values are inserted exactly as they are.
    StringBuilder sb = new StringBuilder();
    sb.append("{")
      .append("\"ecName\":\"")
      .append(new String(ecName.getBytes(StandardCharsets.UTF_8))).append("\",")
      .append("\"apId\":\"").append(apId).append("\",")
      .append("\"secretKey\":\"").append(secretKey).append("\",")
      .append("\"mac\":\"").append(getMacMd5(msg)).append("\",")
      .append("\"content\":\"").append(escapeJson(msg.getContent())).append("\",")
      .append("\"mobiles\":\"").append(escapeJson(msg.getMobile())).append("\",")
      .append("\"sign\":\"").append(sign).append("\",")
      .append("\"addSerial\":\"").append(addSerial).append("\"")
      .append("}");
    return sb.toString();
  }

  // 转义 JSON 字符串值中的特殊字符
  private static String escapeJson(String value) {
    if (value == null) {
      return null;
    }
    // Backslashes are doubled first, so the backslashes added for quotes and line breaks are not
    // doubled again. For example, a"b becomes a\"b, and a newline becomes the two characters \n.
    // Other control characters pass through unchanged.
    return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
  }

  public String getMacMd5(SmsQueueMessageDTO msg) {
    StringBuffer sb = new StringBuffer();

    // The values are joined with no separators in the order ecName, apId, secretKey, mobile,
    // content, sign, addSerial. The mobile and content are the raw, unescaped values. A null value
    // is appended as the text "null".
    sb.append(ecName)//企业账号
      .append(apId)//应用编号(节点应用)
      .append(secretKey)//密钥
      .append(msg.getMobile())//手机号
      .append(msg.getContent())//模板内容
      .append(sign)//用户签名
      .append(addSerial);//拓展号码
    return MD5Utils.md5Hex(sb.toString(), "UTF-8");//MD5(ecName+apId+secretKey+mobile+content+sign+addSerial)
  }

  public SmsInfoResponse getResponse(String responseStr) {
    SmsInfoResponse response;
    // Success is detected by a plain substring match on "success":true, without parsing the JSON.
    // A reply spaced as "success": true therefore does not match and is treated as a failure.
    if (responseStr != null && responseStr.contains("\"success\":true")) {
      response = SmsInfoResponse.SUCCESS;
    } else {
      response = new SmsInfoResponse();
      response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
      log.error("发送失败-2^errorMsg:{}", responseStr);
    }
    return response;
  }
}
