package com.df.sic.task.third.ccrm.domain.entity.dto;

import lombok.Data;

/**
 * 液氮罐监测数据DTO
 */
@Data
public class LiquidNitrogenTankDTO {
    /**
     * 液氮罐编码
     */
    private String deviceNumber;
    /**
     * 液氮罐名称
     */
    private String deviceName;
    /**
     * 液位
     */
    private String liquidLevel;
    /**
     * 温度
     */
    private String temperature;
    /**
     * 采样时间
     */
    private String recordDate;
}
