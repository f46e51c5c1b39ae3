/*
 * Exercises the /cert/auth endpoints against the configured CA: a scan-to-sign flow,
 * auto-signature while enabled, user lookups, and a refusal once the service's CA key is swapped.
 * Replies pass through mockMvcData, which asserts code 200 and returns the data field; call also
 * parses that field as JSON. Signature tasks are checked directly in signature_task through
 * JdbcTemplate.
 */
package com.df.sic.task.third.ccrm.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.web.util.NestedServletException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.MockMvcTest;
import com.df.sic.task.third.ccrm.service.CaService;

import cn.hutool.http.HttpUtil;

/**
 * 北京 CA (/cert/auth/*): 请求带 HMAC 签名发往 CA (stand-in), 签名任务记入 signature_task
 */
@SpringBootTest
class CaControllerTest extends MockMvcTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private CaService caService;
    /**
     * The configured key is kept here so the refusal test can restore it on the service.
     */
    @Value("${dfsic.bjszca.caKey}")
    private String caKey;

    @Test
    void initiatedSignatureFinishesAfterTheUserScansAndItsTaskGetsTheSignatureAndTimestamp() throws Exception {
        String msg = "知情同意书-" + System.nanoTime();
        JSONObject started = call(post("/cert/auth/initiateSignature").contentType(MediaType.APPLICATION_JSON)
                .content("{\"userId\":\"U1001\",\"msg\":[\"" + msg + "\",\"第1页\"]}"));
        String signDataId = started.getString("signDataId");
        String data = Base64.getEncoder().encodeToString((msg + "第1页").getBytes(StandardCharsets.UTF_8));
        assertEquals(data, jdbcTemplate.queryForObject("SELECT data FROM signature_task WHERE sign_data_id = ?", String.class, signDataId));

        // Before the QR code URL is fetched, the job still reads WAIT.
        assertEquals("WAIT", call(get("/cert/auth/getSignatureResult").param("signDataId", signDataId)).getString("jobStatus"));
        // Fetching the QR code URL plays the user's scan. After it, the same result query reads
        // FINISH.
        HttpUtil.get(started.getString("qrCode"));
        JSONObject result = call(get("/cert/auth/getSignatureResult").param("signDataId", signDataId));

        assertEquals("FINISH", result.getString("jobStatus"));
        // The task row must hold the same signature, certificate and timestamp response that the
        // result endpoint returned.
        Map<String, Object> task = jdbcTemplate.queryForMap("SELECT * FROM signature_task WHERE sign_data_id = ?", signDataId);
        assertEquals(result.getString("signResult"), task.get("sign_result"));
        assertEquals(result.getString("signCert"), task.get("sign_cert"));
        assertEquals(result.getString("tsResp"), task.get("ts_resp"));
    }

    @Test
    void autoSignatureWorksOnlyWhileEnabledAndLeavesAVerifiedTask() throws Exception {
        call(post("/cert/auth/enableAutoSignature").contentType(MediaType.APPLICATION_JSON).content("{\"userId\":\"U1002\",\"timeRegion\":\"1\"}"));
        String msg = "处方-" + System.nanoTime();
        JSONObject signed = call(post("/cert/auth/autoSignature").contentType(MediaType.APPLICATION_JSON)
                .content("{\"userId\":\"U1002\",\"msg\":[\"" + msg + "\"]}"));
        // The row is read at once without polling, so the auto-signature task is written before
        // the reply.
        Map<String, Object> task = jdbcTemplate.queryForMap("SELECT * FROM signature_task WHERE sign_data_id = ?", signed.getString("signDataId"));
        assertEquals("U1002", task.get("user_id"));
        assertEquals(signed.getString("signResult"), task.get("sign_result"));
        // Only the presence of the timestamp response is checked, not its content.
        assertNotNull(task.get("ts_resp"));

        // Disable answers with data equal to the string true, which mockMvcData returns raw.
        assertEquals("true", mockMvcData(post("/cert/auth/disableAutoSignature").contentType(MediaType.APPLICATION_JSON)
                .content("{\"userId\":\"U1002\"}")));
        // This refusal escapes perform as a NestedServletException rather than a JSON code, so the
        // cause message is inspected.
        NestedServletException refused = assertThrows(NestedServletException.class, () -> mockMvc.perform(post("/cert/auth/autoSignature")
                .contentType(MediaType.APPLICATION_JSON).content("{\"userId\":\"U1002\",\"msg\":[\"" + msg + "\"]}")));
        assertTrue(refused.getCause().getMessage().contains("用户未开启自动签名"), refused.getCause().getMessage());
    }

    @Test
    void userLookupsAnswerFromTheCaRegistry() throws Exception {
        assertEquals("U1002", call(get("/cert/auth/getCaUserInfoByJobNum").param("jobNumber", "D1002")).getString("userId"));
        assertEquals("U1001", mockMvcData(get("/cert/auth/getCaUserIdByIdCardNumber").param("idCardNumber", "110101198001010011")));
        String image = call(get("/cert/auth/getStampImageByUserId").param("userId", "U1001")).getString("stampImage");
        assertTrue(new String(Base64.getDecoder().decode(image), StandardCharsets.UTF_8).contains("张明"));
    }

    @Test
    void aSignatureTheCaRefusesIsReportedAsAFailure() {
        // The field is set on the unwrapped target, since the injected bean may be a proxy whose
        // own field the service code never reads.
        Object target = AopTestUtils.getTargetObject(caService);
        ReflectionTestUtils.setField(target, "caKey", "not-the-registered-key");
        try {
            NestedServletException refused = assertThrows(NestedServletException.class,
                    () -> mockMvc.perform(get("/cert/auth/getStampImageByUserId").param("userId", "U1001")));
            assertTrue(refused.getCause().getMessage().contains("签名值验证失败"), refused.getCause().getMessage());
        } finally {
            // Restored in finally, so later tests in the shared context still sign with the
            // registered key.
            ReflectionTestUtils.setField(target, "caKey", caKey);
        }
    }

    /**
     * Used for endpoints whose data is a JSON object.
     */
    private JSONObject call(RequestBuilder request) throws Exception {
        return JSON.parseObject(mockMvcData(request));
    }

    /**
     * Fails the test on any code other than 200 and prints the whole reply. It returns data as a
     * raw string, so scalar results such as true or a user id can be compared directly.
     */
    private String mockMvcData(RequestBuilder request) throws Exception {
        JSONObject reply = JSON.parseObject(mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
        assertEquals(200, reply.getIntValue("code"), reply.toJSONString());
        return reply.getString("data");
    }
}
