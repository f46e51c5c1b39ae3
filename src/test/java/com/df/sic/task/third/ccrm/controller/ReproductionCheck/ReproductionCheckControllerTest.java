/*
 * Tests the reproduction-check endpoints. A couple in the CCRM REGINF table is listed by a
 * partner's card id, a document is sent to the gateway and read back, and check records created at
 * the face-recognition service are fetched. A third test copies the configured service's fields
 * into a fresh ReproductionCheckServiceImpl and alters signAlgo or sm4key to see what
 * updateDocInfo returns then. standIn posts directly to that service, at a URL derived from
 * faceSelectUrl.
 */
package com.df.sic.task.third.ccrm.controller.ReproductionCheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.StreamUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.MockMvcTest;
import com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck.HaiNanCoupleVo;
import com.df.sic.task.third.ccrm.service.reproductionCheck.ReproductionCheckService;
import com.df.sic.task.third.ccrm.service.reproductionCheck.impl.ReproductionCheckServiceImpl;

/**
 * 生殖核验: 受验人员取自 CCRM 建档, 档案通知与核验记录查询经网关 (令牌, SM4 请求体, SM2 签名)
 */
@SpringBootTest
class ReproductionCheckControllerTest extends MockMvcTest {

    /**
     * The CCRM database is written through its own qualified DataSource rather than the default
     * JdbcTemplate.
     */
    @Autowired
    @Qualifier("ccrmdbDataSource")
    private DataSource ccrmDataSource;

    @Autowired
    private ReproductionCheckService reproductionCheckService;

    /**
     * This URL ends in getDocInfoList, and standIn swaps that segment for other method names.
     */
    @Value("${hospital.CSHY.faceSelectUrl}")
    private String faceSelectUrl;

    @Test
    void coupleOfTheIdCardIsListedFromCcrm() throws Exception {
        long n = System.nanoTime();
        // The couple is registered under the man's card M+n. The lookup below uses that card yet
        // expects the woman's card back, so one partner's id finds the whole couple.
        new JdbcTemplate(ccrmDataSource).update("INSERT INTO REGINF (REGCOD, WOMNAM, WOMIDC, MANNAM, MANIDC, REGDAT, WOMBIR, MANBIR) "
                + "VALUES (?, '王芳', ?, '李强', ?, '2024-05-06', '1993-02-03', '1991-04-05')", "HN" + n, "W" + n, "M" + n);

        JSONArray couples = call("/reproductionCheck/getDocInfoList", "{\"cardId\":\"M" + n + "\",\"docOrgRecureUid\":\"ORG1\"}").getJSONArray("data");
        assertEquals(1, couples.size());
        JSONObject couple = couples.getJSONObject(0);
        assertEquals("HN" + n, couple.getString("docId"));
        // The registration date comes back with a midnight time appended, while the birth dates
        // stay plain dates.
        assertEquals("2024-05-06 00:00:00", couple.getString("docAddTime"));
        assertEquals("W" + n, couple.getString("femaleCardId"));
        assertEquals("1991-04-05", couple.getString("maleBirthDate"));
        // docOrgRecureUid is echoed from the request, not read from the table.
        assertEquals("ORG1", couple.getString("docOrgRecureUid"));

        // updateCheckResult is checked only for code 200.
        assertEquals(200, call("/reproductionCheck/updateCheckResult", "{\"cardId\":\"W" + n + "\"}").getIntValue("code"));
    }

    @Test
    void docIsSentToTheGatewayAndCheckRecordsAreFetchedFromIt() throws Exception {
        String female = "W" + System.nanoTime();
        JSONObject sent = call("/reproductionCheck/updateDocInfo", "{\"docId\":\"D1\",\"docAddTime\":\"2024-05-06\",\"femaleName\":\"王芳\","
                + "\"femaleCardType\":1,\"femaleCardId\":\"" + female + "\",\"docType\":1}");
        assertEquals(200, sent.getIntValue("code"));
        // On success, the data is the literal 已处理 (processed).
        assertEquals("已处理", sent.getString("data"));
        // 网关收下的档案, 建档机构取自配置
        JSONObject doc = standIn("getDocInfoList", "{\"cardId\":\"" + female + "\"}").getJSONArray("data").getJSONObject(0);
        // The organisation id comes from configuration, because the request sends none.
        assertEquals("12460000DFSIC0001X", doc.getString("docOrgRecureUid"));

        // A check record is created directly at the face-recognition service. getCheckList must
        // return exactly that one record, with a male card id that has none.
        standIn("updateCheckResult", "{\"cardId\":\"" + female + "\",\"name\":\"王芳\",\"checkType\":\"1\",\"valid\":\"1\"}");
        JSONArray checks = call("/reproductionCheck/getCheckList", "{\"femaleCardId\":\"" + female + "\",\"maleCardId\":\"NONE\"}").getJSONArray("data");
        assertEquals(1, checks.size());
        assertEquals("王芳", checks.getJSONObject(0).getString("name"));
    }

    @Test
    void gatewayRefusesASignatureWithAnotherSaltAndABodyWithAnotherKey() {
        // A fresh instance outside Spring, so changing its fields leaves the shared bean
        // untouched. Each field in the list is copied from the bean, so only the changed field
        // differs.
        ReproductionCheckServiceImpl service = new ReproductionCheckServiceImpl();
        for (String field : new String[]{"threadPoolTaskExecutor", "tokenRepCache", "appid", "secret", "sm4key", "signAlgo", "tokenUrl",
                "updateDocInfolUrl", "orgRecureUid"}) {
            ReflectionTestUtils.setField(service, field, ReflectionTestUtils.getField(reproductionCheckService, field));
        }
        ReflectionTestUtils.setField(service, "signAlgo", "another-salt");
        // With a signature built from another salt, updateDocInfo returns 1.
        assertEquals("1", service.updateDocInfo(doc()));

        // signAlgo is restored first, so only the SM4 key differs in the second call.
        ReflectionTestUtils.setField(service, "signAlgo", ReflectionTestUtils.getField(reproductionCheckService, "signAlgo"));
        // The replacement key is 16 ASCII characters, the SM4 key length, so the encryption step
        // still runs.
        ReflectionTestUtils.setField(service, "sm4key", "anotherSm4Key123");
        // With a different SM4 key, updateDocInfo returns null.
        assertEquals(null, service.updateDocInfo(doc()));
    }

    /**
     * A minimal document with a fresh female card id on each call.
     */
    private static HaiNanCoupleVo doc() {
        HaiNanCoupleVo doc = new HaiNanCoupleVo();
        doc.setDocId("D2");
        doc.setDocAddTime("2024-05-06");
        doc.setFemaleCardId("W" + System.nanoTime());
        return doc;
    }

    /**
     * Fails on any HTTP status other than 200, then parses the body as JSON.
     */
    private JSONObject call(String url, String body) throws Exception {
        return JSON.parseObject(mockMvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /** 生殖管理人脸识别替身 (与网关共享档案与核验记录) */
    private JSONObject standIn(String method, String body) throws Exception {
        // Posts the raw body with no content type. A non-2xx reply makes getInputStream throw,
        // which fails the test.
        HttpURLConnection conn = (HttpURLConnection) new URL(faceSelectUrl.replace("getDocInfoList", method)).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return JSON.parseObject(StreamUtils.copyToString(in, StandardCharsets.UTF_8));
        }
    }
}
