/*
 * Spring condition that matches exactly when FaceThirdFuJianCondition does not, so of two beans
 * guarded one by each, only one is ever registered.
 */
package com.df.sic.task.third.ccrm.condition;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 人脸供应商为公用版本 (dfinfo.face.type 未配置或不是 fujian) 时加载公用实现, 与福建实现互斥
 */
public class FaceThirdCommonCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return !FaceThirdFuJianCondition.isFuJian(context.getEnvironment());
    }
}
