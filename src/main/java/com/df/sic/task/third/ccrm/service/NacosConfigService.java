/*
 * Loads a list of InterfaceConfig entries from the Nacos config server at startup and keeps that
 * list current as the config changes. The run method builds connection properties from the
 * injected server address and credentials. It then registers a listener on the INTERFACE_CONFIGS
 * data id in DEFAULT_GROUP and fetches the current content once. Both the listener and the initial
 * fetch parse the XML into InterfaceConfigs and refill the shared list, which getInterfaceConfigs
 * returns by reference.
 */
package com.df.sic.task.third.ccrm.service;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.XmlUtil;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.config.listener.Listener;
import com.alibaba.nacos.api.exception.NacosException;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfigs;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Service;

/**
 * Highest precedence makes Spring run this ApplicationRunner before lower-ordered runners, so the
 * first fetch finishes before those runners start.
 */
@Service
@Order(Ordered.HIGHEST_PRECEDENCE)
public class NacosConfigService implements ApplicationRunner {

	private static final Logger logger = LoggerFactory.getLogger(NacosConfigService.class);

	@Value("${spring.cloud.nacos.config.server-addr}")
	private String nacosServerAddress;

	@Value("${spring.cloud.nacos.username}")
	private String username;

	@Value("${spring.cloud.nacos.password}")
	private String password;

	private ConfigService configService = null;

	/**
	 * The list is cleared and refilled in place rather than replaced.
	 */
	private List<InterfaceConfig> ifConfigs = new ArrayList<>();

	public List<InterfaceConfig> getInterfaceConfigs() {
		return ifConfigs;
	}

	@Override
	public void run(ApplicationArguments args) {
		Properties properties = new Properties();
		properties.put("serverAddr", nacosServerAddress);
		properties.put("username", username);
		properties.put("password", password);
		try {
			String group = "DEFAULT_GROUP";
			configService = NacosFactory.createConfigService(properties);
			String dataId = "INTERFACE_CONFIGS";
			// Once this listener is registered, later config pushes also call convertXmlToBean, in
			// addition to the single fetch below.
			configService.addListener(dataId, group, new Listener() {

				@Override
				public Executor getExecutor() {
					// Returning null leaves notification delivery to the Nacos client's own
					// thread.
					return null;
				}

				@Override
				public void receiveConfigInfo(String content) {
					logger.info("配置变动");
					// Blank content is ignored, so the previously loaded list stays in place.
					if (StringUtils.isNotBlank(content)) {
						convertXmlToBean(content);
					}
				}
			});
			// The 5000 is the read timeout in milliseconds.
			String content = configService.getConfig(dataId, group, 5000);
			if (StringUtils.isNotBlank(content)) {
				convertXmlToBean(content);
			}
		} catch (NacosException e) {
			// The exception is only logged, so startup continues and the list stays as it was,
			// which is empty if the first load failed.
			logger.error(e.toString());
		}
	}

	private void convertXmlToBean(String configContent) {
		logger.debug("nacos配置^config:{}", configContent);
		InterfaceConfigs configs = new InterfaceConfigs();
		configs = BeanUtil.mapToBean(XmlUtil.xmlToMap(configContent), InterfaceConfigs.class, true);
		// Clearing and then adding keeps the same list instance, so any caller holding the list
		// from getInterfaceConfigs sees the new entries.
		ifConfigs.clear();
		ifConfigs.addAll(configs.getInterfaceConfig());
	}

}
