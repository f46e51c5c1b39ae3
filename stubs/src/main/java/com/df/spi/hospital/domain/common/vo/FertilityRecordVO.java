// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 生殖就诊记录
 */
@Data
public class FertilityRecordVO {
    private String visitTime;
    private String type;
    private String leftOvary;
    private String rightOvary;
    private String maleName;
    private String maritalReproductiveHistory;
    private Integer retrievedEggs;
    private Integer g;
    private Integer p;
    private String patientId;
    private String medicalCardNumber;
    private String credentialNumber;
}
