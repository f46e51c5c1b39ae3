package com.df.sic.task.third.ccrm.domain.entity.req;

import lombok.Data;

import java.util.List;

/**
 * 门诊缴费
 */

@Data
public class OutPatientPaymentReq {

    /**
     * 身份证号码
     */
    private String idCardNumber;

    /**
     * 处方编号列表
     */
    private List<String> prescriptionNumberList;
}
