/*
 * Spring condition that enables the push web service only when hospital.code and
 * hospital.pushservice.address are both non-blank and a per-hospital class, named from the code,
 * exists and carries @WebService.
 */
package com.df.sic.task.third.ccrm.condition;

import javax.jws.WebService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.util.ClassUtils;

/**
 * 发布推送 WebService 的条件: 配置了 hospital.pushservice.address, 且本院有带 @WebService 的
 * pushwebservice.H{code}.H{code}PushWebServiceImpl
 */
public class WebServiceCondition implements Condition {

    private static final String IMPL_PACKAGE = "com.df.sic.task.third.ccrm.service.pushwebservice";

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        Environment environment = context.getEnvironment();
        String code = environment.getProperty("hospital.code");
        if (StringUtils.isBlank(code) || StringUtils.isBlank(environment.getProperty("hospital.pushservice.address"))) {
            return false;
        }
        // For code 100061 this gives
        // com.df.sic.task.third.ccrm.service.pushwebservice.H100061.H100061PushWebServiceImpl.
        String className = IMPL_PACKAGE + ".H" + code + ".H" + code + "PushWebServiceImpl";
        try {
            return ClassUtils.forName(className, context.getClassLoader()).isAnnotationPresent(WebService.class);
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
