/*
 * Captures the web application context during servlet-context startup and keeps it in a static
 * field, so code outside Spring injection can reach beans. getCurrentWebApplicationContext returns
 * null until onStartup has run.
 */
package com.df.sic.task.third.ccrm.config;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.springframework.boot.web.servlet.ServletContextInitializer;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 启动时保存项目的WebApplicationContext，供静态获取
 */
@Configuration
public class WebApplicationContextLocator implements ServletContextInitializer {
    private static WebApplicationContext webApplicationContext;

    public static WebApplicationContext getCurrentWebApplicationContext() {
        return webApplicationContext;
    }

    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        // Reads the root context stored as a servlet-context attribute; the result is null if no
        // root context has been registered by this point.
        webApplicationContext = WebApplicationContextUtils.getWebApplicationContext(servletContext);
    }

}
