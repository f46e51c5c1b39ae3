// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.qualityControl.jiangsu.req;

import com.df.spi.hospital.domain.common.OpenProperties;

import lombok.Data;

/**
 * 辅助生殖基本信息查询/删除条件
 */
@Data
public class ReproductiveInfoReq extends OpenProperties {
}
