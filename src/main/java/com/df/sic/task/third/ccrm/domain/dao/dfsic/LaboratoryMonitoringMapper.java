/*
 * Stores, reads and removes three kinds of laboratory monitoring records, going by the DTO types:
 * equipment data, alarms and abnormal events. Each kind has a batch save bound under its list's
 * @Param name, a read between beginTime and endTime, and a delete keyed by a single time string,
 * with Integer results wrapping affected-row counts.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringAbnormalInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringAlarmInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringEquipmentDataDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 实验室仪器监测 mapper
 */
@Repository
public interface LaboratoryMonitoringMapper {

    /**
     * 保存实验室监测设备产生的数据
     *
     * @param monitoringEquipmentDataDTOList 实验室监测设备产生的数据集合
     * @return 成功记录
     */
    Integer saveMonitoringEquipmentDataDTOList(@Param("monitoringEquipmentDataDTOList") List<MonitoringEquipmentDataDTO> monitoringEquipmentDataDTOList);

    /**
     * Both bounds are strings, so their format must suit the mapped SQL's comparison; a window
     * with no rows yields an empty list.
     */
    List<MonitoringEquipmentDataDTO> getMonitoringEquipmentDataList(
            @Param("beginTime") String beginTime,
            @Param("endTime") String endTime);

    /**
     * Equipment data is deleted by recordDate, whereas alarms and abnormal records are deleted by
     * createTime.
     */
    Integer deleteMonitoringEquipmentDataByRecordDate(@Param("recordDate") String recordDate);

    Integer saveMonitoringAlarmInfoList(@Param("monitoringAlarmInfoDTOList") List<MonitoringAlarmInfoDTO> monitoringAlarmInfoDTOList);

    List<MonitoringAlarmInfoDTO> getMonitoringAlarmInfoList(
            @Param("beginTime") String beginTime,
            @Param("endTime") String endTime);

    Integer deleteMonitoringAlarmInfoByCreateTime(@Param("createTime") String createTime);

    Integer saveMonitoringAbnormalInfoList(@Param("monitoringAbnormalInfoDTOList")List<MonitoringAbnormalInfoDTO> monitoringAbnormalInfoDTOList);

    List<MonitoringAbnormalInfoDTO> getMonitoringAbnormalInfoList(
            @Param("beginTime") String beginTime,
            @Param("endTime") String endTime);

    Integer deleteMonitoringAbnormalInfoByCreateTime(@Param("createTime") String createTime);
}
