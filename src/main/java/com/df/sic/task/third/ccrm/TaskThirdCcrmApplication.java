/*
 * Starts the CCRM third-party integration service as a Spring Boot application, with scheduled
 * jobs, asynchronous methods and Feign HTTP clients enabled.
 */
package com.df.sic.task.third.ccrm;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * dfsic 第三方集成服务 (CCRM) 启动类
 */
@SpringBootApplication
@EnableScheduling
@EnableAsync
@EnableFeignClients
public class TaskThirdCcrmApplication {

    /**
     * Arguments go to Spring, so command-line options such as --key=value override configured
     * properties.
     */
    public static void main(String[] args) {
        SpringApplication.run(TaskThirdCcrmApplication.class, args);
    }
}
