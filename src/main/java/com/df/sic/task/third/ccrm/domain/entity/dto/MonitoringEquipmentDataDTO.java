package com.df.sic.task.third.ccrm.domain.entity.dto;

import lombok.Data;

/**
 * 机房动环设备 电力/温湿度 数据实体DTO
 */
@Data
public class MonitoringEquipmentDataDTO {
    /**
     * 设备类型
     */
    private String deviceTypeName;

    /**
     * 设备名称
     */
    private String deviceName;

    /**
     * 设备编码
     */
    private String deviceNumber;

    /**
     * 温度
     */
    private String temperature;

    /**
     * 湿度
     */
    private String humidity;

    /**
     * 大气压
     */
    private String atmosphericPressure;

    /**
     * 二氧化碳
     */
    private String co2;

    /**
     * 氧气
     */
    private String o2;


    /**
     * 电力
     */
    private String electric;

    /**
     * 颗粒物
     */
    private String PM;

    /**
     * PM2.5
     */
    private String PM25;


    /**
     * VOC
     */
    private String VOC;

    /**
     * 电平
     */
    private String level;

    /**
     * 采样时间
     */
    private String recordDate;

    /**
     * 是否异常
     */
    private String isException;

    /**
     * 插入时间
     */
    private String insertTime;
}
