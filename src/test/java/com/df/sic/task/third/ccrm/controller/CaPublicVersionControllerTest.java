/*
 * Exercises the /caPublicVersion endpoints. An auto-signature grant is confirmed by fetching its
 * QR code, then an auto-signature runs, and its task row appears asynchronously and is polled with
 * Await. A file signature can be archived only after the signer finishes. Unlike the /cert/auth
 * tests, call here returns the whole reply, so each step picks data or checks code itself.
 */
package com.df.sic.task.third.ccrm.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.RequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.Await;
import com.df.sic.task.third.ccrm.MockMvcTest;

import cn.hutool.http.HttpUtil;

/**
 * CA 公版 (/caPublicVersion/*): 经接口配置 CA 调用 CA (stand-in); 自动签名结果经 SigntureTaskEvent 记入 signature_task
 */
@SpringBootTest
class CaPublicVersionControllerTest extends MockMvcTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void autoSignatureAfterTheUserConfirmsTheGrantLeavesASignatureTask() throws Exception {
        JSONObject grant = call(post("/caPublicVersion/enableAutoSignatureEmpower").contentType(MediaType.APPLICATION_JSON)
                .content("{\"userId\":\"U1001\",\"timeRegion\":\"1\"}")).getJSONObject("data");
        HttpUtil.get(grant.getString("qrCode"));
        assertEquals("FINISH", call(get("/caPublicVersion/getAutosignatureEmpowerResp").param("signDataId", grant.getString("signDataId")))
                .getJSONObject("data").getString("jobStatus"));

        String data = "医嘱-" + System.nanoTime();
        JSONObject signed = call(post("/caPublicVersion/autoSignature").contentType(MediaType.APPLICATION_JSON)
                .content("{\"userId\":\"U1001\",\"data\":\"" + data + "\"}")).getJSONObject("data");

        // A listener writes the task row on its own thread, so the row is polled instead of read
        // at once.
        Map<String, Object> task = awaitTask(signed.getString("signDataId"));
        assertEquals("U1001", task.get("user_id"));
        // The stored data is the plain text sent, not an encoding of it.
        assertEquals(data, task.get("data"));
        assertEquals(signed.getString("signResult"), task.get("sign_result"));
    }

    @Test
    void aFileIsArchivedOnlyAfterThePatientHasSignedIt() throws Exception {
        String file = Base64.getEncoder().encodeToString(("%PDF-1.4 " + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        JSONObject started = call(post("/caPublicVersion/fileSignature").contentType(MediaType.APPLICATION_JSON).content(
                "{\"patientName\":\"王芳\",\"idCardNumber\":\"110101199003030033\",\"fileName\":\"同意书.pdf\",\"fileBase64\":\"" + file + "\"}"))
                .getJSONObject("data");
        String archive = "{\"signDataId\":\"" + started.getString("signDataId") + "\",\"patientId\":\"P001\"}";

        // Before the scan, the refusal comes back in the reply as code 500 with a not-signed
        // message, not as an exception.
        JSONObject early = call(post("/caPublicVersion/uploader/medical").contentType(MediaType.APPLICATION_JSON).content(archive));
        assertEquals(500, early.getIntValue("code"));
        assertTrue(early.getString("message").contains("未完成签名"), early.getString("message"));

        HttpUtil.get(started.getString("qrCode"));
        // The file-signature result is read with POST and a request parameter, not a JSON body.
        assertEquals("FINISH", call(post("/caPublicVersion/getFileSignature").param("signDataId", started.getString("signDataId")))
                .getJSONObject("data").getString("jobStatus"));
        JSONObject archived = call(post("/caPublicVersion/uploader/medical").contentType(MediaType.APPLICATION_JSON).content(archive));
        // The whole reply is printed if archiving does not return code 200.
        assertEquals(200, archived.getIntValue("code"), archived.toJSONString());
    }

    /**
     * Returns the whole reply, code included, with no status check.
     */
    private JSONObject call(RequestBuilder request) throws Exception {
        return JSON.parseObject(mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /** 监听器异步写入 */
    private Map<String, Object> awaitTask(String signDataId) throws InterruptedException {
        // Polls until at least one row exists. After the Await limit the list may still be empty,
        // which the next assertion reports with the id.
        List<Map<String, Object>> rows = Await.until(() -> jdbcTemplate.queryForList("SELECT * FROM signature_task WHERE sign_data_id = ?",
                signDataId), found -> !found.isEmpty());
        assertFalse(rows.isEmpty(), "signature_task 中没有 " + signDataId);
        return rows.get(0);
    }
}
