// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.qualityControl.jiangsu.resp;

import com.df.spi.hospital.domain.common.OpenProperties;

import lombok.Data;

/**
 * 江苏质控平台接口返回
 */
@Data
public class ApiResponse extends OpenProperties {
    private String result;
    private Object data;
}
