// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.ca.common;

import lombok.Data;

/**
 * 推送档案响应
 */
@Data
public class UploaderResp {
    private Boolean success;

    private String message;
}
