// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 药品字典
 */
@Data
public class MedicineVO {
    private String identification;
    private String drugId;
    private String drugCoding;
    private String drugName;
    private String drugSpecifications;
    private String managementNature;
    private String usageCode;
    private String minimumDose;
    private String baseDose;
    private String doseUnit;
    private String measureUnit;
    private String valuationUnit;
    private String frequency;
    private String inboundDate;
    private String remarks;
}
