/*
 * Tests the lab monitoring endpoints. For each kind (device readings, alarms, abnormal records)
 * the test posts rows for a unique device number, queries a time range, and checks the field
 * returned for that device. The queries are not filtered by device, so a JsonPath filter on
 * deviceNumber pulls out this test's rows from anything else stored in the same range.
 */
package com.df.sic.task.third.ccrm.controller.laboratory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;

import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * 实验室环境监测: 设备数据、报警信息、异常信息的接收与按时间查询
 */
@SpringBootTest
class LaboratoryControllerTest extends MockMvcTest {

    @Test
    void receivedMonitoringDataIsReturnedForItsTimeRange() throws Exception {
        // The unique device number is the only way to pick this test's rows out of the range
        // results.
        String dev = "EQ" + System.nanoTime();

        // Two readings one hour apart. data holds the count stored.
        mockMvc.perform(post("/laboratory/receive/monitoringEquipmentData").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"monitoringEquipmentDataList\":[{\"deviceName\":\"IC-1\",\"deviceNumber\":\"" + dev
                                + "\",\"temperature\":\"37.0\",\"recordDate\":\"2046-07-01 08:00:00\"},{\"deviceName\":\"IC-1\",\"deviceNumber\":\""
                                + dev + "\",\"temperature\":\"38.5\",\"recordDate\":\"2046-07-01 09:00:00\"}]}"))
                .andExpect(jsonPath("$.data").value(2));
        // The range starts between the two readings, so only the later one falls inside.
        String data = mockMvc.perform(get("/laboratory/get/monitoringEquipmentData")
                        .param("beginTime", "2046-07-01 08:30:00").param("endTime", "2046-07-01 23:59:59"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // JsonPath filters return a list. A single 38.5 shows the earlier reading was left out and
        // the later one kept.
        assertEquals(Collections.singletonList("38.5"), JsonPath.read(data, "$.data[?(@.deviceNumber == '" + dev + "')].temperature"));

        // An alarm five seconds after the later reading, found below by a query over the whole
        // day.
        mockMvc.perform(post("/laboratory/receive/monitoringAlarmInfo").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"monitoringAlarmInfoList\":[{\"deviceNumber\":\"" + dev + "\",\"alarmContent\":\"温度过高\","
                                + "\"createTime\":\"2046-07-01 09:00:05\"}]}"))
                .andExpect(jsonPath("$.data").value(1));
        String alarms = mockMvc.perform(get("/laboratory/get/monitoringAlarmInfo")
                        .param("beginTime", "2046-07-01 00:00:00").param("endTime", "2046-07-01 23:59:59"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertEquals(Collections.singletonList("温度过高"), JsonPath.read(alarms, "$.data[?(@.deviceNumber == '" + dev + "')].alarmContent"));

        // The list key is spelled monitoringAbnormalInfList, and that spelling is what the request
        // must use.
        mockMvc.perform(post("/laboratory/receive/monitoringAbnormalInfo").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"monitoringAbnormalInfList\":[{\"deviceNumber\":\"" + dev + "\",\"temperature\":\"38.5\","
                                + "\"temperatureHigh\":\"37.5\",\"co2High\":\"7\",\"createTime\":\"2046-07-01 09:00:00\"}]}"))
                .andExpect(jsonPath("$.data").value(1));
        String abnormal = mockMvc.perform(get("/laboratory/get/monitoringAbnormalInfo")
                        .param("beginTime", "2046-07-01 00:00:00").param("endTime", "2046-07-01 23:59:59"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // co2High comes back as the string that was posted.
        assertEquals(Collections.singletonList("7"), JsonPath.read(abnormal, "$.data[?(@.deviceNumber == '" + dev + "')].co2High"));
    }
}
