// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.dto;

import lombok.Data;

/**
 * 患者地址
 */
@Data
public class Address {
    private String patientId;
    private String addressType;
    private String address;
}
