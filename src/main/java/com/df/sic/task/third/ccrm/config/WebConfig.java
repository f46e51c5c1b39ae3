package com.df.sic.task.third.ccrm.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@ConditionalOnProperty(name = "whether.intercept.request", havingValue = "true")
@Configuration
public class WebConfig implements WebMvcConfigurer {

    /**
     * 鉴权拦截器
     */
    @Bean
    public AuthInterceptor authInterceptor() {
        return new AuthInterceptor();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Calls the bean method rather than constructing directly, so inside this proxied
        // configuration class the call returns the Spring-managed interceptor.
        registry.addInterceptor(authInterceptor()).addPathPatterns("/v3/get/**");
    }

    /**
     * With this off, a request to /v3/get/x/ does not match a handler mapped to /v3/get/x.
     */
    @Override
    public void configurePathMatch(PathMatchConfigurer configurer) {
        //设置false关闭末尾斜杠匹配
        configurer.setUseTrailingSlashMatch(false);
    }
}
