// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.query;

import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * v3 请求控制查询参数
 */
@Data
public class ReqCtrlRequestQuery {
    @NotBlank(message = "证件号不能为空")
    private String idCardNumber;

    private List<String> uniqueIdentifiers;

    private String systemName;

    private String beginTime;

    private String endTime;

    private String medicalCardNumber;

    private List<String> reportNameList;
}
