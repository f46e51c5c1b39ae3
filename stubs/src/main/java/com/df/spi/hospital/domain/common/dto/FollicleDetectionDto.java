// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.dto;

import lombok.Data;

/**
 * 卵泡检测
 */
@Data
public class FollicleDetectionDto {
    private String medicalCardNumber;
    private String detectionTime;
    private String endometriumThickness;
    private String leftFollicle;
    private String rightFollicle;
}
