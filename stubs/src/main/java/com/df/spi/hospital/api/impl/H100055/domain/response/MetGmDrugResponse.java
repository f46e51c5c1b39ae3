// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100055.domain.response;

import lombok.Data;

/**
 * 二甲双胍用药
 */
@Data
public class MetGmDrugResponse {
    private String medicalCardNumber;
    private String drugCode;
    private String drugName;
    private String orderTime;
}
