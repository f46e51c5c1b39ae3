/*
 * Sends a queued SMS through an HTTP GET to a configurable gateway and turns the plain-text reply
 * into an SmsInfoResponse. excuteSendSms drives the flow: send builds query parameters from
 * injected settings and the message, then calls HttpUtils.doGet. Any exception becomes an empty
 * reply. getResponse maps the reply code to success or a generic error status, and the code's
 * readable text is only logged.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H1000169;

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

/**
 * 
 * Function: 短信发送处理类. <br/>
 */
@Component
@Data
public class H1000169SmsMsgProcesser extends AbstractSmsMsgProcesser {

	private static final Logger log = LoggerFactory.getLogger(H1000169SmsMsgProcesser.class);
	/**
	 * Only the gateway address has a non-empty default; credentials, epid and subcode default to
	 * empty strings when their properties are unset.
	 */
	@Value("${dfinfo.sms.url:http://api.sms.95ytx.com:9088/mxt/send}")
	private String url;

	@Value("${dfinfo.sms.username:}")
	private String username;

	@Value("${dfinfo.sms.password:}")
	private String password;

	@Value("${dfinfo.sms.epid:}")
	private String epid;

	@Value("${dfinfo.sms.subcode:}")
	private String subcode;

	@Override
	public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
		log.info("执行发送短信^msg:{}", msg);
		String responseStr = send(msg);
		log.info("发送短信后返回消息:^response:{}", responseStr);
		SmsInfoResponse response = getResponse(responseStr);
		return response;
	}

	/**
	 * 请求http三方接口发送短信
	 * 
	 * @param msg
	 * @return 接口返回信息，失败时为空字符串
	 */
	public String send(SmsQueueMessageDTO msg) {
		HashMap<String, String> params = getParams(msg);
		String responseStr;
		try {
			responseStr = HttpUtils.doGet(url, params);
			log.info("发送短信请求成功,返回信息^responseStr:{}", responseStr);
		} catch (Exception e) {
			// An empty reply matches no success code, so getResponse reports OTHER_ERROR and logs
			// "未知错误" through the default branch.
			responseStr = "";
			log.error("短信发送失败^errorMsg:{}", e.getMessage());
		}
		return responseStr;
	}

	private HashMap<String, String> getParams(SmsQueueMessageDTO msg) {
		HashMap<String, String> params = new HashMap<>();
		params.put("username", username);
		params.put("password", password);
		params.put("phone", msg.getMobile());
		params.put("message", msg.getContent());
		params.put("epid", epid);
		// When the message has no sms code, the current epoch milliseconds serve as the link id.
		params.put("linkid", msg.getSmsCode() != null ? msg.getSmsCode() : String.valueOf(System.currentTimeMillis()));

		// 如果 subcode 有值，则添加到参数中
		if (subcode != null && !subcode.isEmpty()) {
			params.put("subcode", subcode);
		}

		return params;
	}

	/**
	 * 获取返回的对象
	 * 
	 * @param responseStr
	 * @return SmsInfoResponse
	 */
	public SmsInfoResponse getResponse(String responseStr) {
		SmsInfoResponse response = new SmsInfoResponse();
		// Only the whole reply "00" counts untrimmed; the trimmed check lets " 0\n" succeed while
		// "1" or "000" fail.
		if (responseStr != null
				&& ("00".equals(responseStr) || responseStr.trim().equals("0") || responseStr.trim().equals("00"))) {
			response = SmsInfoResponse.SUCCESS;
		} else {
			// Every failure code gets the same OTHER_ERROR status, and the gateway code is not
			// copied into the response.
			response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
			String errorMsg = getErrorMessage(responseStr);
			log.error("发送失败^errorCode:{}, errorMsg:{}", responseStr, errorMsg);
		}
		return response;
	}

	// 根据返回代码获取错误信息
	private String getErrorMessage(String code) {
		if (code == null) {
			return "未知错误";
		}
		// The code is not trimmed here, so "2\n" misses case "2" and is logged as "未知错误".
		switch (code) {
			case "1":
				return "参数不完整，请检查所带的参数名是否正确";
			case "2":
				return "鉴权失败，一般是用户名、密码不对";
			case "3":
				return "号码数量超出300个";
			case "4":
				return "发送失败";
			case "5":
				return "余额不足";
			case "6":
				return "发送内容包含屏蔽词";
			case "7":
				return "短信内容超出1000个字";
			case "72":
				return "内容被审核员屏蔽";
			case "9":
				return "夜间管理（晚22:30~次日07:30），不允许一次提交超过20个号码";
			default:
				if (code != null && code.startsWith("ERR IP:")) {
					return "IP验证未通过，请联系管理员增加鉴权IP";
				}
				return "未知错误";
		}
	}



}
