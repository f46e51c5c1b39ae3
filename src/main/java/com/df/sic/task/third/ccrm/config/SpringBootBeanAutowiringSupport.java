/*
 * Fills @Autowired and @Value fields of objects Spring did not create, using the web application
 * context held by WebApplicationContextLocator; subclasses get this during construction.
 */
package com.df.sic.task.third.ccrm.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.AutowiredAnnotationBeanPostProcessor;
import org.springframework.web.context.WebApplicationContext;

/**
 * 非 Spring 创建的对象 (WebServiceConfig 以 newInstance() 创建的 PushWebService 实现) 的注入支持:
 * 构造时按当前 WebApplicationContext 填充 @Autowired / @Value 字段
 */
public class SpringBootBeanAutowiringSupport {

    private static final Logger logger = LoggerFactory.getLogger(SpringBootBeanAutowiringSupport.class);

    public SpringBootBeanAutowiringSupport() {
        // Runs before the subclass constructor body, so injected fields can be used there, but
        // subclass field initializers run afterwards and can overwrite them.
        processInjectionBasedOnCurrentContext(this);
    }

    /**
     * 按 WebApplicationContextLocator 保存的上下文处理 target 的 @Autowired / @Value
     */
    public static void processInjectionBasedOnCurrentContext(Object target) {
        WebApplicationContext context = WebApplicationContextLocator.getCurrentWebApplicationContext();
        if (context == null) {
            logger.warn("当前没有WebApplicationContext, 未注入^class:{}", target.getClass().getName());
            return;
        }
        AutowiredAnnotationBeanPostProcessor processor = new AutowiredAnnotationBeanPostProcessor();
        // A new post-processor on each call, pointed at the context's bean factory, resolves every
        // dependency from that context.
        processor.setBeanFactory(context.getAutowireCapableBeanFactory());
        processor.processInjection(target);
    }
}
