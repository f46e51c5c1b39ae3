// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.common.domain.common.config;

import lombok.Data;

/**
 * WebService 方法: 地址、SOAPAction、请求模板及返回数据的起止标记
 */
@Data
public class Method {
    private String name;
    private String url;
    private String soapAction;
    private String contentType;
    private String parameterTemplate;
    private String dataStartString;
    private String dataEndString;
}
