// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.common.config;

/**
 * 部署参数: 轮询 WebService 的间隔(毫秒)
 */
public class DeployProperties {
    public static long readTime = 5000L;
}
