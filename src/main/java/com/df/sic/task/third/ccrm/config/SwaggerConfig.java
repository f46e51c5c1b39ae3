/*
 * Builds the Swagger 2 Docket. api() selects request handlers from the controller package on any
 * path, declares UTF-8 JSON as the produced and consumed type, and attaches the title, description
 * and version built by apiInfo().
 */
package com.df.sic.task.third.ccrm.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.springframework.context.annotation.Bean;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

/**
 * @description Swagger接口配置
 */
public class SwaggerConfig {

    /** 默认的响应和请求类型 */
    private final static Set<String> DEFAULT_PRODUCES_AND_CONSUMES = new HashSet<>(Arrays.asList("application/json;charset=UTF-8"));

    /** 配置swagger的Docket的bean实例 */
    @Bean
    public Docket api() {
        // One single-element set serves for both produces and consumes, so every documented
        // operation lists only application/json;charset=UTF-8.
        return new Docket(DocumentationType.SWAGGER_2)
                .produces(DEFAULT_PRODUCES_AND_CONSUMES)
                .consumes(DEFAULT_PRODUCES_AND_CONSUMES)
                .apiInfo(apiInfo())
                .select()
                .apis(RequestHandlerSelectors.basePackage("com.df.sic.task.third.ccrm.controller"))
                .paths(PathSelectors.any())
                .build();
    }

    /** 构件Swagger的描述 */
    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .title("中台")
                .description("中台")
                .version("1.0")
                .build();
    }
}
