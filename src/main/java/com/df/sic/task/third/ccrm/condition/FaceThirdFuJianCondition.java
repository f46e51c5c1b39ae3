/*
 * Spring condition that matches when dfinfo.face.type is fujian; the common-version condition
 * negates its static check.
 */
package com.df.sic.task.third.ccrm.condition;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 人脸供应商为福建平台时 (dfinfo.face.type=fujian) 加载福建实现
 */
public class FaceThirdFuJianCondition implements Condition {

    /** 选择人脸供应商的配置项 */
    public static final String FACE_TYPE = "dfinfo.face.type";

    public static final String FUJIAN = "fujian";

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return isFuJian(context.getEnvironment());
    }

    static boolean isFuJian(Environment environment) {
        // A missing property falls back to an empty string, so trim never sees null; case is
        // ignored, so " FuJian " also matches.
        return FUJIAN.equalsIgnoreCase(environment.getProperty(FACE_TYPE, "").trim());
    }
}
