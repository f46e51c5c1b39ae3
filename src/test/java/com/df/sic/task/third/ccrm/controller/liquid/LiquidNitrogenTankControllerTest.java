/*
 * Posts two readings for one tank through the save endpoint, then queries a one-day window and
 * checks that the tank's reading from that day comes back and the later one does not.
 */
package com.df.sic.task.third.ccrm.controller.liquid;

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
 * 液氮罐数据录入与按时间查询 (/liquid)
 */
@SpringBootTest
class LiquidNitrogenTankControllerTest extends MockMvcTest {

    @Test
    void savedTankDataIsReturnedForItsTimeRange() throws Exception {
        // The nanosecond suffix gives each run its own device number, so rows from earlier runs
        // cannot match the filter below.
        String tank = "LN" + System.nanoTime();
        mockMvc.perform(post("/liquid/save/tankData").contentType(MediaType.APPLICATION_JSON)
                        .content("[{\"deviceNumber\":\"" + tank + "\",\"liquidLevel\":\"42\",\"recordDate\":\"2046-08-02 10:00:00\"},"
                                + "{\"deviceNumber\":\"" + tank + "\",\"liquidLevel\":\"41\",\"recordDate\":\"2046-08-03 10:00:00\"}]"))
                .andExpect(jsonPath("$.data").value(2));

        // The window covers only the first reading's day; the second reading, dated one day later,
        // must be left out.
        String json = mockMvc.perform(get("/liquid/get/liquidInfo").param("beginTime", "2046-08-02 00:00:00")
                        .param("endTime", "2046-08-02 23:59:59"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // A JsonPath filter yields a list, hence the singleton list; a second match or no match
        // fails the equality.
        assertEquals(Collections.singletonList("42"), JsonPath.read(json, "$.data[?(@.deviceNumber == '" + tank + "')].liquidLevel"));
    }
}
