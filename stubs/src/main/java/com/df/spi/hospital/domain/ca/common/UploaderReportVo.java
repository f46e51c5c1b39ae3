// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.ca.common;

import lombok.Data;

/**
 * 推送档案请求: 已签名的文件 (签名流水号) 归档到患者名下
 */
@Data
public class UploaderReportVo {
    private String signDataId;
    private String patientId;
}
