// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100055.domain.response;

import lombok.Data;

/**
 * 检查医嘱
 */
@Data
public class MedicalAdviceCheck {
    private String medicalCardNumber;
    private String prescriptionNumber;
    private String checkId;
    private String checkName;
    private String executePlace;
    private String orderTime;
}
