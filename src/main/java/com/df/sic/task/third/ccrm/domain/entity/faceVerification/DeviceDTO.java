/*
 * Carries one device's registration details. Lombok's @Data generates accessors, equality and
 * toString, and Bean Validation rejects any field that is null, empty or only whitespace when
 * validation runs.
 */
package com.df.sic.task.third.ccrm.domain.entity.faceVerification;

import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * 设备信息模板类
 */
@Data
public class DeviceDTO {

    @NotBlank(message = "部门id不能为空")
    private  String deptId;

    @NotBlank(message = "使用部门名称不能为空")
    private String deptName;

    @NotBlank(message = "设备厂商不能为空")
    private String machineManufacturer;

    @NotBlank(message = "设备型号不能为空")
    private String machineMode;

    /**
     * Kept as text, so only its presence is checked, not its date format.
     */
    @NotBlank(message = "采购时间不能为空")
    private String purchaseTime;

    @NotBlank(message = "设备唯一标识不能为空")
    private String machineCode;

    @NotBlank(message = "设备序列号不能为空")
    private String deviceNo;

    @NotBlank(message = "设备状态不能为空")
    private String status;

    @NotBlank(message = "设备登记的用户不能为空")
    private String registerUser;

}
