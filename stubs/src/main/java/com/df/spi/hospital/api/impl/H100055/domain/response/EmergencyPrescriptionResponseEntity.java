// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100055.domain.response;

import java.util.List;
import lombok.Data;

/**
 * 急诊处方返回
 */
@Data
public class EmergencyPrescriptionResponseEntity {
    private boolean success;
    private List<String> results;
    private String result;
    private String desc;
}
