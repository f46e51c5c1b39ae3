/*
 * Keeps Spring's ApplicationContext in a static field so that code outside the container can fetch
 * beans by type.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100001.service.impl;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 保存 ApplicationContext, 供非 Spring 管理的对象 (MQ/ZZZX 消费线程) 静态取 Bean
 */
@Component
public class SpringContextHolder implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // Spring sets this when it initialises the component, and the field stays null until then.
        applicationContext = context;
    }

    public static <T> T getBean(Class<T> clazz) {
        // A lookup made before injection fails fast instead of returning null.
        if (applicationContext == null) {
            throw new IllegalStateException("ApplicationContext 尚未注入");
        }
        return applicationContext.getBean(clazz);
    }
}
