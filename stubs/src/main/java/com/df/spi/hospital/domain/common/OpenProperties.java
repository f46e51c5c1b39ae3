// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: the field names of its data types are the maker's,
// so the stand-in types that carry records keep every property they are given and write it out again.
package com.df.spi.hospital.domain.common;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessable;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.PropDesc;
import cn.hutool.json.JSONBeanParser;

/**
 * 未声明的属性原样保存, 写出时与声明的属性并列: Jackson (any setter/getter), fastjson (ExtraProcessable, unwrapped),
 * hutool JSONUtil.toBean (JSONBeanParser); 请求参数绑定见 OpenPropertiesBinding
 */
public abstract class OpenProperties implements ExtraProcessable, JSONBeanParser<Map<String, Object>> {

    private final Map<String, Object> properties = new LinkedHashMap<>();

    @JsonAnySetter
    @Override
    public void processExtra(String name, Object value) {
        properties.put(name, value);
    }

    @JsonAnyGetter
    @JSONField(unwrapped = true)
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public void parse(Map<String, Object> json) {
        BeanUtil.fillBeanWithMap(json, this, false);
        Map<String, PropDesc> declared = BeanUtil.getBeanDesc(getClass()).getPropMap(false);
        json.forEach((name, value) -> {
            if (!declared.containsKey(name)) {
                processExtra(name, value);
            }
        });
    }
}
