/*
 * Sends an H100012 message to /CCRM/v1 through MockMvc. It checks that the XML reply echoes the
 * MessageID with ResultCode 0, and that data_receive stores the raw message under its type. It
 * also checks that an unknown type gets a JSON refusal instead.
 */
package com.df.sic.task.third.ccrm.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * H100012 推送 (/CCRM/v1): 报文存入 data_receive 并应答
 */
@SpringBootTest
class CCRMPutInformationTest extends MockMvcTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void pushedMessageIsStoredAndAcknowledged() throws Exception {
        // The nanoTime-based id is unique to this run. queryForMap needs exactly one matching row,
        // so ids reused from earlier runs would make it fail.
        String messageId = "M" + System.nanoTime();
        String message = "<Request><Header><SourceSystem>HIS</SourceSystem><MessageID>" + messageId + "</MessageID></Header>"
                + "<Body><PatientName>王芳</PatientName></Body></Request>";
        String reply = mockMvc.perform(get("/CCRM/v1").param("type", "HIS_BASE").param("message", message)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertTrue(reply.contains("<MessageID>" + messageId + "</MessageID>") && reply.contains("<ResultCode>0</ResultCode>"), reply);

        // The row is read synchronously right after the reply, so the store happens before the
        // endpoint answers.
        Map<String, Object> row = jdbcTemplate.queryForMap("SELECT type, response_content FROM data_receive WHERE message_id = ?", messageId);
        assertEquals("HIS_BASE", row.get("type"));
        assertEquals(message, row.get("response_content"));

        // No status is expected here. Only the message field of the refusal is checked.
        String refused = mockMvc.perform(get("/CCRM/v1").param("type", "UNKNOWN").param("message", message))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // An accepted type gets XML back, but the refusal body is JSON with the type name in its
        // message.
        assertEquals("不支持的数据类型(type):UNKNOWN", JSON.parseObject(refused).getString("message"));
    }
}
