/*
 * Exercises the two quality-data upload paths and checks what the remote platform received. After
 * each call, it reads the text pages that the platform's host serves under /stub/. Generic uploads
 * go to /v2/quality/uploader, and the platform's stored records and request log are inspected.
 * Jiangsu uploads go to /v2/js/quality/uploader and are checked through the logged sequence of
 * delete and save calls. reply insists on HTTP 200, so failures are read from the code field of
 * the body.
 */
package com.df.sic.task.third.ccrm.controller.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.util.StreamUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.MockMvcTest;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;

/**
 * 质控数据上报: 通用质控平台 (/v2/quality/uploader) 与江苏质控平台 (/v2/js/quality/uploader, 先登录取令牌)
 */
@SpringBootTest
class QualityUploadTest extends MockMvcTest {

    /**
     * Supplies the configured Jiangsu uploader URLs, from which stub derives the platform's host.
     */
    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;

    @Test
    void recordsAreUploadedAndDeletedUnderTheCentresOrgId() throws Exception {
        String thawId = "T" + System.nanoTime();
        // Two records are posted in one array. The second gets a derived thaw ID, so both can be
        // found through the same prefix.
        JSONObject added = reply(post("/v2/quality/uploader/thawrecord").contentType(MediaType.APPLICATION_JSON)
                .content("[{\"thawid\":\"" + thawId + "\",\"embryos\":2},{\"thawid\":\"" + thawId + "-2\",\"embryos\":1}]"));
        // The reply's data holds the number of records accepted.
        assertEquals(2, added.getIntValue("data"), added.toJSONString());
        // 平台收到的是记录的全部字段, 带本中心的机构号
        List<JSONObject> kept = JSON.parseObject(stub("quality")).getJSONArray("addAThawrecord").toJavaList(JSONObject.class).stream()
                .filter(r -> r.getString("thawid").startsWith(thawId)).collect(Collectors.toList());
        assertEquals(2, kept.size());
        assertEquals("331101-ART", kept.get(0).getString("orgid"));
        assertEquals(1, kept.get(1).getIntValue("embryos"));
        // Querying by uniqueId returns data 1 for the uploaded thaw ID.
        assertEquals(1, reply(get("/v2/quality/uploader/thawrecord").param("uniqueId", thawId)).getIntValue("data"));
        String uniqueId = "THW" + System.nanoTime();
        // A detail delete is sent through a GET whose thawdetid is a fresh value. The platform log
        // must show it with the centre's orgId.
        assertEquals(200, code(get("/v2/quality/uploader/thawrecordDet").param("thawdetid", uniqueId)));
        // 平台只认本中心的机构号, 删除须给出记录号
        assertTrue(received("/quality/uploader/deleteAThawrecordDet").stream()
                .anyMatch(r -> r.contains("\"orgId\":\"331101-ART\"") && r.contains(uniqueId)));
        // Without uniqueId, the call still returns HTTP 200 but with code 400 in the body.
        assertEquals(400, code(get("/v2/quality/uploader/thawrecord")));
    }

    @Test
    void jiangSuCycleIsReplacedOnEachUploadAfterLogin() throws Exception {
        String cycleId = "TC" + System.nanoTime();
        // A minimal IVF cycle body: a tech cycle ID and one empty embryo-transfer entry.
        String ivf = "{\"artTechDetail\":{\"techCycleId\":\"" + cycleId + "\",\"artEmbryoTransList\":[{}]}}";
        assertEquals(200, code(post("/v2/js/quality/uploader/addCycle/ivf").contentType(MediaType.APPLICATION_JSON).content(ivf)));
        // The same cycle is uploaded twice to show that each upload is handled afresh.
        assertEquals(200, code(post("/v2/js/quality/uploader/addCycle/ivf").contentType(MediaType.APPLICATION_JSON).content(ivf)));

        // Only logged platform calls mentioning this cycle ID count, since the log spans all runs.
        List<String> requests = received("/jsqc/api/").stream().filter(r -> r.contains(cycleId)).collect(Collectors.toList());
        // Each upload makes one delete followed by one save, so two uploads give four calls in
        // this order.
        assertEquals(4, requests.size());
        // 每次先按周期号删除该技术类型的明细, 再保存带登录用户机构与来源的技术周期
        assertTrue(requests.get(0).startsWith("POST /jsqc/api/delete") && requests.get(0).contains("\"source\":\"artTechI\""), requests.get(0));
        assertTrue(requests.get(1).startsWith("POST /jsqc/api/save") && requests.get(1).contains("\"inputOrganCode\":\"320100-ART\"")
                && requests.get(1).contains("\"src\":\"dfsic\""), requests.get(1));
        assertTrue(requests.get(2).startsWith("POST /jsqc/api/delete"), requests.get(2));

        // 辅助生殖基本信息: 保存后按周期查询, 得到保存的全部字段
        String base = "{\"techCycleId\":\"" + cycleId + "\",\"womanName\":\"张某\"}";
        // Stores the basic reproductive record of this cycle. The GET below returns it with the
        // login's organ code added.
        assertEquals(200, code(post("/v2/js/quality/uploader/reproductive").contentType(MediaType.APPLICATION_JSON).content(base)));
        JSONArray found = reply(get("/v2/js/quality/uploader/reproductive").param("techCycleId", cycleId)).getJSONArray("data");
        assertEquals(1, found.size());
        assertEquals("张某", found.getJSONObject(0).getString("womanName"));
        assertEquals("320100-ART", found.getJSONObject(0).getString("inputOrganCode"));
    }

    /**
     * Returns the body's code, which carries the outcome while the HTTP status stays 200.
     */
    private int code(RequestBuilder request) throws Exception {
        return reply(request).getIntValue("code");
    }

    /**
     * Fails the test at once on any HTTP status other than 200, before the body is parsed.
     */
    private JSONObject reply(RequestBuilder request) throws Exception {
        return JSON.parseObject(mockMvc.perform(request).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8));
    }

    /** 质控平台替身收到的请求 */
    private List<String> received(String path) throws Exception {
        // The requests page holds one logged call per line, starting with the HTTP method.
        // Prefixing the path with a space matches it only at the path position.
        return Arrays.stream(stub("requests").split("\n")).filter(r -> r.contains(" " + path)).collect(Collectors.toList());
    }

    /** 质控平台替身的查看页 /stub/{page} */
    private String stub(String page) throws Exception {
        // Uses the second method's URL of the Jiangsu config. It must contain /jsqc/, or indexOf
        // returns -1 and substring throws. Everything before that segment is the platform's base.
        String url = interfaceConfigUtil.getInterfaceConfig("JiangSuControlDataUploader").getMethod().get(1).getUrl();
        try (InputStream in = new URL(url.substring(0, url.indexOf("/jsqc/")) + "/stub/" + page).openStream()) {
            return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        }
    }
}
