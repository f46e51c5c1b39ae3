/*
 * Holds one device's monitoring record as flat text fields; Lombok's @Data generates the
 * accessors, equals, hashCode and toString, so the class has no logic of its own.
 */
package com.df.sic.task.third.ccrm.domain.entity.dto;

import lombok.Data;

@Data
public class MonitoringAbnormalInfoDTO {

    private String deviceTypeName;

    private String deviceName;

    private String deviceNumber;

    /**
     * Each measured quantity from here on comes as a value, High and Low triple, all held as
     * strings, so callers must parse them before any numeric comparison.
     */
    private String temperature;

    private String temperatureHigh;

    private String temperatureLow;

    private String humidity;

    private String humidityHigh;

    private String humidityLow;

    private String atmosphericPressure;

    private String atmosphericPressureHigh;

    private String atmosphericPressureLow;

    private String co2;

    private String co2High;

    private String co2Low;

    private String o2;

    private String o2High;

    private String o2Low;

    private String electric;

    private String electricHigh;

    private String electricLow;

    private String pm;

    private String pmHigh;

    private String pmLow;

    private String pm25;

    private String pm25High;

    private String pm25Low;

    private String voc;

    private String vocHigh;

    private String vocLow;

    private String level;

    private String levelHigh;

    private String levelLow;

    /**
     * The remaining fields, including both timestamps, are plain strings outside those triples.
     */
    private String flg;

    private String code;

    private String isException;

    private String createTime;

    private String insertTime;

}
