// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.qualityControl.req;

import com.df.spi.hospital.domain.common.OpenProperties;

import lombok.Data;

/**
 * 新增自精保存信息
 */
@Data
public class AddASelfsemeninfoRequest extends OpenProperties {
    private String orgid;
}
