package com.df.sic.task.third.ccrm.domain.entity.dto;

import lombok.Data;

/**
 * 实验室监控报警信息DTO
 */
@Data
public class MonitoringAlarmInfoDTO {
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
     * 报警内容
     */
    private String alarmContent;
    /**
     * 报警级别
     */
    private String alarmLevel;
    /**
     * 报警时间
     */
    private String createTime;
    /**
     * 插入时间
     */
    private String insertTime;
}
