// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.ca.common;

import lombok.Data;

/**
 * 印章图像
 */
@Data
public class StampImageVo {
    private String userId;
    /** 印章图像 (Base64) */
    private String stampImage;
}
