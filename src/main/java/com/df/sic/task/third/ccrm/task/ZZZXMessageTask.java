/*
 * At startup, and only when hospital.code is 100059, submits six handler calls from
 * DisposePatientInfoMessageHandler to Hutool's shared async executor. Each call is given the same
 * endpoint URL and credentials, and run returns right after submitting them, without waiting for
 * any of them.
 */
package com.df.sic.task.third.ccrm.task;

import cn.hutool.core.thread.ThreadUtil;

import com.df.sic.task.third.ccrm.service.pushwebservice.H100059.DisposePatientInfoMessageHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 启动后异步启动各消息监听
 */
@Component
public class ZZZXMessageTask implements ApplicationRunner{

	private static final Logger logger = LoggerFactory.getLogger(ZZZXMessageTask.class);

	@Value("${hospital.code}")
	private String hospitalCode;
	/**
	 * The URL, user name and password come from dfinfo.zzzx properties, with the value after the
	 * colon used when a property is not set.
	 */
	@Value("${dfinfo.zzzx.Url:http://zzzx.example:8780/sdk/S017}")
	private String url;
	@Value("${dfinfo.zzzx.userName:USERNAME_PLACEHOLDER}")
	private String userName;
	@Value("${dfinfo.zzzx.passWord:PASSWORD_PLACEHOLDER}")
	private String passWord;

	@Override
	public void run(ApplicationArguments args) {
		// hospitalCode has no default, so the property must be set; any code other than this one
		// leaves all six handlers unstarted.
		if (!hospitalCode.equals("100059"))
            return;

		logger.info("请求地址：{}",this.url);

		 logger.info("heartPacs start");
		 // Each call runs as its own pool task, so a handler that blocks or throws does not hold
		 // up the submission of the rest.
		 ThreadUtil.execAsync(()->DisposePatientInfoMessageHandler.pacsHeartURL(this.url, this.userName, this.passWord));
		 logger.info("Pacs start");
		 ThreadUtil.execAsync(()->DisposePatientInfoMessageHandler.pacsReportURL(this.url, this.userName, this.passWord));
		 logger.info("lis start");
		 ThreadUtil.execAsync(()->DisposePatientInfoMessageHandler.checkLisReportURL(this.url, this.userName, this.passWord));
		 logger.info("microlis start");
		 ThreadUtil.execAsync(()->DisposePatientInfoMessageHandler.microReportURL(this.url, this.userName, this.passWord));
		 logger.info("hisBaseAdd start");
		 ThreadUtil.execAsync(()->DisposePatientInfoMessageHandler.baseInfo(this.url, this.userName, this.passWord));
		 logger.info("hisBaseUp start");
		 ThreadUtil.execAsync(()->DisposePatientInfoMessageHandler.baseInfoUpdate(this.url, this.userName, this.passWord));
	}

}
