// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.qualityControl.jiangsu.req.comm;

import lombok.Data;

/**
 * 江苏质控平台请求包装
 */
@Data
public class CommonReq {
    private Object data;
    private String operate;
    private String remark;
    private String source;
}
