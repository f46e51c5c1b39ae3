/*
 * Tests the signature platform calls through /signature. A file is uploaded for its fileUuid, a
 * sign flow is created with that uuid, the flow is queried, and signing is started for an account
 * to get a sign URL. Each step reads the reply's data object only after checking the body code is
 * 200. The second test swaps the service's appKey on the unproxied bean so the platform refuses
 * the request, and then puts the key back.
 */
package com.df.sic.task.third.ccrm.controller.hosp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.MockMvcTest;
import com.df.sic.task.third.ccrm.service.hosp.SignatureService;

/**
 * 电子签名平台 (/signature/*): 上传待签文件 (XML 应答) -> 创建、查询、开始签署流程 (带 X-Tsign-Open 签名头)
 */
@SpringBootTest
class SignatureControllerTest extends MockMvcTest {

    @Autowired
    private SignatureService signatureService;
    /**
     * The configured key, used to restore the bean after the wrong-key test.
     */
    @Value("${dfinfo.signature.appKey}")
    private String appKey;

    @Test
    void uploadedFileGoesThroughASignFlowToItsSignUrl() throws Exception {
        // The nanoTime in the content makes each upload's bytes different.
        MockMultipartFile file = new MockMultipartFile("file", "consent.pdf", "application/pdf", ("%PDF " + System.nanoTime()).getBytes());
        // The multipart part must be named "file".
        String fileUuid = data(mockMvc.perform(multipart("/signature/signFiles").file(file))).getString("fileUuid");

        String flowId = data(mockMvc.perform(post("/signature/signflows").contentType(MediaType.APPLICATION_JSON)
                .content("{\"fileUuids\":[\"" + fileUuid + "\"]}"))).getString("flowId");
        JSONObject flow = data(mockMvc.perform(get("/signature/signflows/" + flowId)));
        assertEquals(fileUuid, flow.getJSONArray("signFiles").getJSONObject(0).getString("fileUuid"));
        // A flow that has been created but not started has status 0.
        assertEquals(0, flow.getIntValue("status"));

        String signUrl = data(mockMvc.perform(post("/signature/start/signflows/" + flowId).contentType(MediaType.APPLICATION_JSON)
                .content("{\"accountId\":\"acc-1\"}"))).getString("signUrl");
        // The sign URL must carry the flow id and the account as an accountId query parameter.
        assertTrue(signUrl.contains(flowId) && signUrl.contains("accountId=acc-1"), signUrl);
    }

    @Test
    void aFlowRequestSignedWithAnotherKeyIsRefused() throws Exception {
        // setField must hit the real bean behind any Spring proxy, or the request would still be
        // signed with the configured key.
        Object target = AopTestUtils.getTargetObject(signatureService);
        ReflectionTestUtils.setField(target, "appKey", "not-the-app-key");
        try {
            JSONObject reply = reply(mockMvc.perform(post("/signature/signflows").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"fileUuids\":[\"x\"]}")));
            // The platform's refusal reaches the client as body code 500, with the platform's 401
            // status in the message.
            assertEquals(500, reply.getIntValue("code"));
            assertTrue(reply.getString("message").contains("401"), reply.getString("message"));
        } finally {
            // The bean belongs to the Spring context that other tests share, so the key is
            // restored even if an assertion fails.
            ReflectionTestUtils.setField(target, "appKey", appKey);
        }
    }

    private static JSONObject data(org.springframework.test.web.servlet.ResultActions result) throws Exception {
        // Fails with the whole body as its message if the code is not 200, and then returns data.
        JSONObject reply = reply(result);
        assertEquals(200, reply.getIntValue("code"), reply.toJSONString());
        return reply.getJSONObject("data");
    }

    private static JSONObject reply(org.springframework.test.web.servlet.ResultActions result) throws Exception {
        // Parses the body as UTF-8 JSON without checking the HTTP status.
        return JSON.parseObject(result.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }
}
