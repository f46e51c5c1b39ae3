// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100055.domain.response;

import lombok.Data;

/**
 * 处方提交返回
 */
@Data
public class PrescriptionResponse {
    /** 1 成功 */
    private String code;
    private String message;
    private String prescriptionNo;
}
