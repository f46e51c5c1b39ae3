// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.common.domain.common.config;

import java.util.List;

import lombok.Data;

/**
 * Nacos INTERFACE_CONFIGS 的根
 */
@Data
public class InterfaceConfigs {
    private List<InterfaceConfig> interfaceConfig;
}
