// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.query;

import lombok.Data;

/**
 * 主诉/HIS 查询参数
 */
@Data
public class ChiefComplaintQuery {
    private String idCardNumber;

    private String medicalCardNumber;

    private String visitNum;

    private String patientId;

    private String beginTime;

    private String endTime;

    private String prescriptionNumber;
}
