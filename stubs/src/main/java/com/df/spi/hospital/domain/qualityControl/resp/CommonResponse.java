// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.qualityControl.resp;

import com.df.spi.hospital.domain.common.OpenProperties;

import lombok.Data;

/**
 * 质控接口通用返回
 */
@Data
public class CommonResponse extends OpenProperties {
    private Integer code;
}
