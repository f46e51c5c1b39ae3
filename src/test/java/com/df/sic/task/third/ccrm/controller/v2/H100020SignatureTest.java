/*
 * Drives one patient's signature document through its whole life over the /v2 sign endpoints with
 * MockMvc. Text posted to /v2/sign/data becomes an unsigned file, which is downloaded raw and as
 * Base64. A signed PDF is then uploaded against its fileId, and the file is deleted twice. Every
 * JSON step goes through reply, which parses the body with fastjson. data also demands code 200
 * and unwraps the data object, and files reads the data array that a list endpoint returns for one
 * patient.
 */
package com.df.sic.task.third.ccrm.controller.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.RequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * 医院 100020 的患者电子签名 (/v2/sign/data 等): 经接口配置 EMR / SIGNATURE 调用其电子签名平台 (stand-in)
 */
@SpringBootTest
class H100020SignatureTest extends MockMvcTest {

    @Test
    void dataToSignBecomesAFileThePatientSignsDownloadsAndDeletes() throws Exception {
        // A nanoTime-based patient ID keeps this run's files apart from files left by earlier runs
        // in the unsigned and signed lists.
        String patientId = "P" + System.nanoTime();
        String fileId = data(post("/v2/sign/data").contentType(MediaType.APPLICATION_JSON)
                .content("{\"patientId\":\"" + patientId + "\",\"data\":\"输血治疗知情同意\"}")).getString("fileId");
        // The fresh file must appear as the first unsigned entry for this patient.
        assertEquals(fileId, files("/v2/unSignFile", patientId).getJSONObject(0).getString("fileId"));
        // 待签文件 (中文文件名) 可下载: 响应只有文件内容
        String unsigned = "{\"fileId\":\"" + fileId + "\"}";
        MockHttpServletResponse file = mockMvc.perform(post("/v2/downloadFile").contentType(MediaType.APPLICATION_JSON).content(unsigned))
                .andReturn().getResponse();
        // /v2/downloadFile answers with the raw file body, not a JSON envelope, so the bytes are
        // read as UTF-8 and must equal the posted text.
        assertEquals("输血治疗知情同意", file.getContentAsString(StandardCharsets.UTF_8));
        // The attachment name is URL-encoded in Content-Disposition, so the expected prefix is
        // encoded the same way before the contains check. The header itself is the failure
        // message.
        assertTrue(file.getHeader("Content-Disposition").contains(URLEncoder.encode("待签-", "UTF-8")), file.getHeader("Content-Disposition"));
        assertEquals(Base64.getEncoder().encodeToString("输血治疗知情同意".getBytes(StandardCharsets.UTF_8)),
                reply(post("/v2/downloadBase64File").contentType(MediaType.APPLICATION_JSON).content(unsigned)).getString("data"));

        byte[] pdf = ("%PDF-1.4 signed " + patientId).getBytes(StandardCharsets.UTF_8);
        // The multipart part must be named file and carry patientId and fileId. The reply's data
        // echoes the same fileId.
        String received = reply(multipart("/v2/receiveFile").file(new MockMultipartFile("file", "signed.pdf", "application/pdf", pdf))
                .param("patientId", patientId).param("fileId", fileId)).getString("data");
        assertEquals(fileId, received);
        // Signing moves the entry out of the unsigned list and into the signed list under the
        // uploaded file name. After that, the Base64 download returns the PDF bytes instead of the
        // original text.
        assertEquals(0, files("/v2/unSignFile", patientId).size());
        assertEquals("signed.pdf", files("/v2/signFile", patientId).getJSONObject(0).getString("fileName"));
        assertEquals(Base64.getEncoder().encodeToString(pdf), reply(post("/v2/downloadBase64File").contentType(MediaType.APPLICATION_JSON)
                .content("{\"fileId\":\"" + fileId + "\"}")).getString("data"));

        String delete = "{\"fileId\":\"" + fileId + "\"}";
        assertEquals(200, reply(delete("/v2/deleteFile").contentType(MediaType.APPLICATION_JSON).content(delete)).getIntValue("code"));
        assertEquals(0, files("/v2/signFile", patientId).size());
        // A second delete of the same fileId reports code 500 in the body. reply does not check
        // the HTTP status, so only the body code is asserted.
        assertEquals(500, reply(delete("/v2/deleteFile").contentType(MediaType.APPLICATION_JSON).content(delete)).getIntValue("code"));
    }

    private JSONArray files(String path, String patientId) throws Exception {
        return reply(get(path).param("patientId", patientId)).getJSONArray("data");
    }

    private JSONObject data(RequestBuilder request) throws Exception {
        JSONObject reply = reply(request);
        // The whole reply is the failure message, so a non-200 code shows the server's error text.
        assertEquals(200, reply.getIntValue("code"), reply.toJSONString());
        return reply.getJSONObject("data");
    }

    private JSONObject reply(RequestBuilder request) throws Exception {
        return JSON.parseObject(mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }
}
