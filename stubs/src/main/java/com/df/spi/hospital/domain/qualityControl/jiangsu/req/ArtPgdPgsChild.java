// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.qualityControl.jiangsu.req;

import java.util.List;

import com.df.spi.hospital.domain.common.OpenProperties;

import lombok.Data;

/**
 * 技术周期PGD-PGS明细（江苏）
 */
@Data
public class ArtPgdPgsChild extends OpenProperties {
    private String techCycleId;
    private String inputDoctor;
    private String inputDoctorCode;
    private String inputOrgan;
    private String inputOrganCode;
    private String src;
    private List<ArtPgtBiopsieInfo> artPgtBiopsieList;
}
