/*
 * Application runner that starts every registered JMS listener container once the context is
 * running, standing in for the auto-startup turned off in the container factory.
 */
package com.df.sic.task.third.ccrm.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.Ordered;
import org.springframework.jms.config.JmsListenerEndpointRegistry;
import org.springframework.stereotype.Component;

/**
 * 接口配置(NacosConfigService, 最先执行的 runner)加载后再启动 JMS 监听, 以免消息在配置为空时被处理
 */
@Component
public class JmsListenerStarter implements ApplicationRunner, Ordered {
    private static final Logger logger = LoggerFactory.getLogger(JmsListenerStarter.class);

    private final JmsListenerEndpointRegistry registry;

    public JmsListenerStarter(JmsListenerEndpointRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void run(ApplicationArguments args) {
        registry.start();
        logger.info("JMS监听已启动^containers:{}", registry.getListenerContainerIds());
    }

    @Override
    public int getOrder() {
        // One step after the highest precedence, so it runs right after a runner ordered at
        // HIGHEST_PRECEDENCE and before runners with larger order values.
        return Ordered.HIGHEST_PRECEDENCE + 1;
    }
}
