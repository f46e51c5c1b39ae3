// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: request parameters bound to an OpenProperties type.
package com.df.spi.hospital.domain.common;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.context.request.WebRequest;

/**
 * 以请求参数绑定 OpenProperties 类型时 (如 GET 查询条件), 没有对应字段的参数存入其属性
 */
@ControllerAdvice
public class OpenPropertiesBinding {

    @InitBinder
    public void bindOpenProperties(WebDataBinder binder, WebRequest request) {
        if (binder.getTarget() instanceof OpenProperties) {
            OpenProperties target = (OpenProperties) binder.getTarget();
            BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(target);
            request.getParameterMap().forEach((name, values) -> {
                if (!bean.isWritableProperty(name)) {
                    target.processExtra(name, values[0]);
                }
            });
        }
    }
}
