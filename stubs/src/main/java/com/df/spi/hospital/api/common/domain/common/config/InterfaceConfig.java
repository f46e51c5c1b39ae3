// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.common.domain.common.config;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 一种数据类型的接口配置 (Nacos INTERFACE_CONFIGS)
 */
@Data
public class InterfaceConfig {
    /** DataTypeEnum 的 code */
    private String type;
    /** DataGetMethodEnum 的 code */
    private String dataGetMethod;
    /** 患者唯一标识字段名 (BaseQueryEnum 的 name) */
    private String interfaceParam;
    private List<DbInfo> dbInfo;
    private List<Method> method;
    /** VO 字段名 -> XPath */
    private Map<String, Object> voXpathConfig;
}
