// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100012;

import lombok.Data;

/**
 * H100012 推送信息 (由查询串绑定): 数据类型 (DataTypeEnum 的 code) 与 XML 报文
 */
@Data
public class H100012Entity {
    private String type;
    private String message;
}
