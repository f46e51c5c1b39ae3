// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100020.vo;

import lombok.Data;

/**
 * 下载文件入参
 */
@Data
public class DownladFileReq {
    private String fileId;
}
