// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.common.domain.common.config;

import lombok.Data;

/**
 * 直连数据库: 驱动、地址、账号及查询语句
 */
@Data
public class DbInfo {
    private String driver;
    private String jdbcUrl;
    private String userName;
    private String password;
    private String sql;
}
