/*
 * Exposes three pairs of HTTP endpoints under laboratory: one for equipment readings, one for
 * alarm records and one for abnormal-condition records. Each POST logs the JSON body, rejects a
 * null body or an empty list with code 400, and otherwise passes the list to the shared
 * LaboratoryMonitoringService, reporting the count it returns. Each GET forwards a begin and end
 * time pair to that service and wraps whatever list comes back with code 200.
 */
package com.df.sic.task.third.ccrm.controller.laboratory;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringAbnormalInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringAlarmInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringEquipmentDataDTO;
import com.df.sic.task.third.ccrm.domain.entity.req.MonitoringAbnormalInfoReq;
import com.df.sic.task.third.ccrm.domain.entity.req.MonitoringAlarmInfoReq;
import com.df.sic.task.third.ccrm.domain.entity.req.MonitoringEquipmentDataReq;
import com.df.sic.task.third.ccrm.service.laboratory.LaboratoryMonitoringService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("laboratory")
public class LaboratoryController {
    private static final Logger log = LoggerFactory.getLogger(LaboratoryController.class);

    /**
     * Single service bean that every endpoint delegates storing and lookup to; the controller
     * itself keeps no state between calls.
     */
    @Autowired
    private LaboratoryMonitoringService laboratoryMonitoringService;

    /**
     * Returns 400 when the body is missing or its list is null or empty. Otherwise the service's
     * Integer result is both spliced into the message and returned as data, so a result of 5 gives
     * text ending in 成功插入5条数据 and data 5.
     */
    @PostMapping("receive/monitoringEquipmentData")
    public ApiResponse<Integer> receiveMonitoringEquipmentData(@RequestBody MonitoringEquipmentDataReq monitoringEquipmentDataReq) {
        // Logged before validation, so a null or empty body is recorded too.
        log.info("开始进入 接收实验室监控设备数据 接口，入参:{}", JSON.toJSONString(monitoringEquipmentDataReq));
        if (monitoringEquipmentDataReq == null || CollectionUtils.isEmpty(monitoringEquipmentDataReq.getMonitoringEquipmentDataList())) {
            // The data on this path is the serialized request as a string, not a count.
            return new ApiResponse(400L, "实验室监控设备数据,请检查入参！", JSON.toJSONString(monitoringEquipmentDataReq));
        }
        List<MonitoringEquipmentDataDTO> monitoringEquipmentDataList = monitoringEquipmentDataReq.getMonitoringEquipmentDataList();
        // A null result from the service would appear as the text null inside the message.
        Integer msg = laboratoryMonitoringService.addMonitoringEquipmentDataList(monitoringEquipmentDataList);
        return new ApiResponse(200L, "实验室监控设备数据添加成功," + "成功插入" + msg + "条数据", msg);
    }

    /**
     * The time strings are bound from same-named request parameters and arrive as null when
     * absent; only the service interprets their format.
     */
    @GetMapping("get/monitoringEquipmentData")
    public ApiResponse<MonitoringEquipmentDataDTO> getMonitoringEquipmentData(String beginTime, String endTime) {
        log.info("开始进入 获取实验室监控设备数据 接口，入参beginTime:{},endTime:{}", beginTime, endTime);
        List<MonitoringEquipmentDataDTO> monitoringEquipmentDataDTOList = laboratoryMonitoringService.getMonitoringEquipmentDataList(beginTime, endTime);
        // Null and empty results both take this branch and still answer 200, differing from the
        // found case only in message text; the list is passed through unchanged, so data may be
        // null.
        if (CollectionUtils.isEmpty(monitoringEquipmentDataDTOList)) {
            return new ApiResponse(200L, "未获取到实验室监控设备数据！", monitoringEquipmentDataDTOList);
        }
        // The message embeds the size, so 3 records give 成功获取3条数据.
        return new ApiResponse(200L, "实验室监控设备数据,成功获取" + monitoringEquipmentDataDTOList.size() + "条数据", monitoringEquipmentDataDTOList);
    }

    /**
     * Same validation and delegation as the equipment endpoint, applied to the alarm list.
     */
    @PostMapping("receive/monitoringAlarmInfo")
    public ApiResponse<Integer> receiveMonitoringAlarmInfo(@RequestBody MonitoringAlarmInfoReq monitoringAlarmInfoReq) {
        log.info("开始进入 接收实验室监控报警信息 接口，入参:{}", JSON.toJSONString(monitoringAlarmInfoReq));
        if (monitoringAlarmInfoReq == null || CollectionUtils.isEmpty(monitoringAlarmInfoReq.getMonitoringAlarmInfoList())) {
            return new ApiResponse(400L, "实验室监控报警信息,请检查入参！", JSON.toJSONString(monitoringAlarmInfoReq));
        }
        List<MonitoringAlarmInfoDTO> monitoringAlarmInfoList = monitoringAlarmInfoReq.getMonitoringAlarmInfoList();
        Integer msg = laboratoryMonitoringService.addMonitoringAlarmInfoList(monitoringAlarmInfoList);
        return new ApiResponse(200L, "实验室监控报警信息添加成功," + "成功插入" + msg + "条数据", msg);
    }

    /**
     * Mirrors the equipment query for alarm records in the given time range.
     */
    @GetMapping("get/monitoringAlarmInfo")
    public ApiResponse<MonitoringAlarmInfoDTO> getMonitoringAlarmInfo(String beginTime, String endTime) {
        log.info("开始进入 获取实验室监控报警信息 接口，入参beginTime:{},endTime:{}", beginTime, endTime);
        List<MonitoringAlarmInfoDTO> monitoringAlarmInfoDTOList = laboratoryMonitoringService.getMonitoringAlarmInfoList(beginTime, endTime);
        if (CollectionUtils.isEmpty(monitoringAlarmInfoDTOList)) {
            return new ApiResponse(200L, "未获取到实验室监控报警信息！", monitoringAlarmInfoDTOList);
        }
        return new ApiResponse(200L, "实验室监控报警信息,成功获取" + monitoringAlarmInfoDTOList.size() + "条数据", monitoringAlarmInfoDTOList);
    }

    /**
     * Same flow as the other POST endpoints, applied to abnormal-condition records; a 400 answer
     * still carries the serialized body.
     */
    @PostMapping("receive/monitoringAbnormalInfo")
    public ApiResponse<Integer> receiveMonitoringAbnormalInfo(@RequestBody MonitoringAbnormalInfoReq monitoringAbnormalInfoReq) {
        log.info("开始进入 接收实验室监控异常信息 接口，入参:{}", JSON.toJSONString(monitoringAbnormalInfoReq));
        if (monitoringAbnormalInfoReq == null || CollectionUtils.isEmpty(monitoringAbnormalInfoReq.getMonitoringAbnormalInfList())) {
            return new ApiResponse(400L, "实验室监控异常信息,请检查入参！", JSON.toJSONString(monitoringAbnormalInfoReq));
        }
        List<MonitoringAbnormalInfoDTO> monitoringAbnormalInfList = monitoringAbnormalInfoReq.getMonitoringAbnormalInfList();
        Integer msg = laboratoryMonitoringService.addMonitoringAbnormalInfoList(monitoringAbnormalInfList);
        return new ApiResponse(200L, "实验室监控异常信息添加成功," + "成功插入" + msg + "条数据", msg);
    }

    /**
     * Mirrors the other GET endpoints and answers 200 whether or not anything is found.
     */
    @GetMapping("get/monitoringAbnormalInfo")
    public ApiResponse<MonitoringAbnormalInfoDTO> getMonitoringAbnormalInfo(String beginTime, String endTime) {
        log.info("开始进入 获取实验室监控异常信息 接口，入参beginTime:{},endTime:{}", beginTime, endTime);
        List<MonitoringAbnormalInfoDTO> monitoringAbnormalInfoList = laboratoryMonitoringService.getMonitoringAbnormalInfoList(beginTime, endTime);
        if (CollectionUtils.isEmpty(monitoringAbnormalInfoList)) {
            return new ApiResponse(200L, "未获取到实验室监控异常信息！", monitoringAbnormalInfoList);
        }
        return new ApiResponse(200L, "实验室监控异常信息,成功获取" + monitoringAbnormalInfoList.size() + "条数据", monitoringAbnormalInfoList);
    }
}
