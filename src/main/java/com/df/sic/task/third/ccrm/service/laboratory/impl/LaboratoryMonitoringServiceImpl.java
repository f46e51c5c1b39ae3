/*
 * Stores three kinds of laboratory monitoring records in batches and reads them back by time
 * window, delegating all storage to the mapper. Each add method takes the current time once per
 * call, stamps every record in the list with it, then passes the whole list on.
 */
package com.df.sic.task.third.ccrm.service.laboratory.impl;

import cn.hutool.core.date.LocalDateTimeUtil;

import com.df.sic.task.third.ccrm.domain.dao.dfsic.LaboratoryMonitoringMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringAbnormalInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringAlarmInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringEquipmentDataDTO;
import com.df.sic.task.third.ccrm.service.laboratory.LaboratoryMonitoringService;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LaboratoryMonitoringServiceImpl implements LaboratoryMonitoringService {

    @Autowired
    public LaboratoryMonitoringMapper laboratoryMonitoringMapper;

    @Override
    public Integer addMonitoringEquipmentDataList(List<MonitoringEquipmentDataDTO> monitoringEquipmentDataDTOList) {
        //统一加数据存入时间
        LocalDateTime insertTime = LocalDateTime.now();
        // Formatting once means every record in the call shares the same string, so a batch of 50
        // readings all carry one identical insert time.
        String insertTimeStr = LocalDateTimeUtil.formatNormal(insertTime);
        // The caller's DTOs are changed in place; a null list throws NullPointerException, and an
        // empty list still reaches the mapper.
        monitoringEquipmentDataDTOList.forEach(monitoringEquipmentDataDTO -> monitoringEquipmentDataDTO.setInsertTime(insertTimeStr));
        // The mapper's Integer result is returned unchanged.
        return laboratoryMonitoringMapper.saveMonitoringEquipmentDataDTOList(monitoringEquipmentDataDTOList);
    }

    @Override
    public List<MonitoringEquipmentDataDTO> getMonitoringEquipmentDataList(String beginTime, String endTime) {
        // Both bounds pass through as strings without parsing, so their format and how they
        // compare with stored times depend on the mapper query.
        return laboratoryMonitoringMapper.getMonitoringEquipmentDataList(beginTime, endTime);
    }

    @Override
    public Integer addMonitoringAlarmInfoList(List<MonitoringAlarmInfoDTO> monitoringAlarmInfoDTOList) {
        //统一加数据存入时间
        LocalDateTime insertTime = LocalDateTime.now();
        String insertTimeStr = LocalDateTimeUtil.formatNormal(insertTime);
        // Alarm records get the same single-timestamp stamping as equipment data.
        monitoringAlarmInfoDTOList.forEach(monitoringAlarmInfoDTO -> monitoringAlarmInfoDTO.setInsertTime(insertTimeStr));
        return laboratoryMonitoringMapper.saveMonitoringAlarmInfoList(monitoringAlarmInfoDTOList);
    }

    @Override
    public List<MonitoringAlarmInfoDTO> getMonitoringAlarmInfoList(String beginTime, String endTime) {
        return laboratoryMonitoringMapper.getMonitoringAlarmInfoList(beginTime, endTime);
    }

    @Override
    public Integer addMonitoringAbnormalInfoList(List<MonitoringAbnormalInfoDTO> monitoringAbnormalInfoDTOList) {
        //统一加数据存入时间
        LocalDateTime insertTime = LocalDateTime.now();
        String insertTimeStr = LocalDateTimeUtil.formatNormal(insertTime);
        // Abnormal records are stamped the same way before the batch save.
        monitoringAbnormalInfoDTOList.forEach(monitoringAlarmInfoDTO -> monitoringAlarmInfoDTO.setInsertTime(insertTimeStr));
        return laboratoryMonitoringMapper.saveMonitoringAbnormalInfoList(monitoringAbnormalInfoDTOList);
    }

    @Override
    public List<MonitoringAbnormalInfoDTO> getMonitoringAbnormalInfoList(String beginTime, String endTime) {
        return laboratoryMonitoringMapper.getMonitoringAbnormalInfoList(beginTime, endTime);
    }
}
