package com.df.sic.task.third.ccrm.service.laboratory;

import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringAbnormalInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringAlarmInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringEquipmentDataDTO;

import java.util.List;

public interface LaboratoryMonitoringService {

    /**
     * 遍历监测设备数据-存库方法
     *
     * @param monitoringEquipmentDataDTOList 监测设备数据集合
     * @return 存库数目
     */
    public Integer addMonitoringEquipmentDataList(List<MonitoringEquipmentDataDTO> monitoringEquipmentDataDTOList);

    /**
     * 查询监测设备数据
     * @param beginTime
     * @param endTime
     * @return
     */
    public List<MonitoringEquipmentDataDTO> getMonitoringEquipmentDataList(String beginTime, String endTime);

    /**
     * 遍历监测报警信息-存库方法
     *
     * @param monitoringAlarmInfoDTOList 监测报警信息集合
     * @return 存库数目
     */
    public Integer addMonitoringAlarmInfoList(List<MonitoringAlarmInfoDTO> monitoringAlarmInfoDTOList);

    /**
     * 查询监测报警信息
     * @param beginTime
     * @param endTime
     * @return
     */
    public List<MonitoringAlarmInfoDTO> getMonitoringAlarmInfoList(String beginTime, String endTime);


    /**
     * 遍历监测异常信息-存库方法
     *
     * @param monitoringAbnormalInfoDTOList 监测异常信息集合
     * @return 存库数目
     */
    public Integer addMonitoringAbnormalInfoList(List<MonitoringAbnormalInfoDTO> monitoringAbnormalInfoDTOList);

    /**
     * 查询监测异常信息
     * @param beginTime
     * @param endTime
     * @return
     */
    public List<MonitoringAbnormalInfoDTO> getMonitoringAbnormalInfoList(String beginTime, String endTime);
}
