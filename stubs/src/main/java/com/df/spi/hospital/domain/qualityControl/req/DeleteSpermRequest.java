// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.qualityControl.req;

import lombok.Data;

/**
 * 质控数据删除请求
 */
@Data
public class DeleteSpermRequest {
    private String orgId;
    private String uniqueId;
}
