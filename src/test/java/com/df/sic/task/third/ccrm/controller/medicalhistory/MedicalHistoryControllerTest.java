/*
 * Integration tests that seed the dataexp database through a JdbcTemplate, then call the
 * medical-history endpoints through MockMvc and check the JSON they return or the bytes they
 * stream. Every key a test inserts ends in System.nanoTime(), so rows from earlier runs don't
 * match the lookups. The getImpData test links a registration code to a cycle number through
 * CMIDDLE. The id-card test chains PATIENT_BASE_INFO_A1 to CYCLE to IMPDATA. The download test
 * writes a real file under the configured base path.
 */
package com.df.sic.task.third.ccrm.controller.medicalhistory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * 导入病历 (dataexp 库): 按周期号查导入的各模块数据, 按证件号查病历, 下载原始文件
 */
@SpringBootTest
class MedicalHistoryControllerTest extends MockMvcTest {

    /**
     * The qualifier picks the dataexp database's DataSource by bean name, so the seeded rows land
     * where the endpoints read them.
     */
    @Autowired
    @Qualifier("dataexpdbDataSource")
    private DataSource dataexpDataSource;

    /**
     * Root directory of the download endpoint; the download test writes its file here and builds
     * the escaping path from it.
     */
    @Value("${file.path}")
    private String basePath;

    private JdbcTemplate dataexp;

    @BeforeEach
    void setUp() {
        // Rebuilt before each test from the injected DataSource; every insert below goes through
        // it.
        dataexp = new JdbcTemplate(dataexpDataSource);
    }

    @Test
    void importedModulesOfTheRealCycleAreReturnedAndFilteredByModule() throws Exception {
        long n = System.nanoTime();
        // The request sends REGCOD "R"+n, but the IMPDATA rows are keyed by the C0001 value "C"+n,
        // so rows come back only if the endpoint maps the registration code to the cycle number
        // through CMIDDLE.
        dataexp.update("INSERT INTO CMIDDLE (REGCOD, C0001) VALUES (?, ?)", "R" + n, "C" + n);
        dataexp.update("INSERT INTO IMPDATA (CYCLE_NUMBER, MODULE, FILE_TYPE, FILE_NAME, JSON_DATA) VALUES (?, '随访', 'pdf', ?, '{\"result\":\"妊娠\"}')",
                "C" + n, "fu" + n + ".pdf");
        dataexp.update("INSERT INTO IMPDATA (CYCLE_NUMBER, MODULE, FILE_TYPE, FILE_NAME, JSON_DATA) VALUES (?, 'D0授精记录', 'xls', ?, '{\"eggs\":8}')",
                "C" + n, "d0" + n + ".xls");

        // With no module filter, data holds one object per imported module, keyed by MODULE; each
        // object carries fileName and fileType beside the fields of JSON_DATA.
        JSONObject all = call("/medical/history/getImpData?cycleNumber=R" + n).getJSONObject("data");
        assertEquals(2, all.size());
        assertEquals("fu" + n + ".pdf", all.getJSONObject("随访").getString("fileName"));
        assertEquals("xls", all.getJSONObject("D0授精记录").getString("fileType"));
        // 模块内容 (JSON_DATA) 原样在答复中
        assertEquals("妊娠", all.getJSONObject("随访").getString("result"));
        assertEquals(8, all.getJSONObject("D0授精记录").getIntValue("eggs"));

        // The module parameter narrows data to that single key, so the size drops from 2 to 1.
        JSONObject followUp = call("/medical/history/getImpData?cycleNumber=R" + n + "&module=随访").getJSONObject("data");
        assertEquals(1, followUp.size());
        assertEquals("pdf", followUp.getJSONObject("随访").getString("fileType"));

        // A missing cycleNumber still returns HTTP 200, which call requires; the failure shows
        // only as code 500 and the message in the body.
        JSONObject missing = call("/medical/history/getImpData");
        assertEquals(500, missing.getIntValue("code"));
        assertEquals("周期号不能为空", missing.getString("message"));
    }

    @Test
    void historyByIdCardHoldsTheModulesOfEachCycleOfThePatient() throws Exception {
        long n = System.nanoTime();
        dataexp.update("INSERT INTO PATIENT_BASE_INFO_A1 (PATIENT_ID, CREDENTIAL_NUMBER) VALUES (?, ?)", "P" + n, "ID" + n);
        // One patient gets two cycles: C1 receives the follow-up and monitoring modules, and C2
        // receives only the D0 record.
        dataexp.update("INSERT INTO CYCLE (CYCLE_NUMBER, PATIENT_ID) VALUES (?, ?), (?, ?)", "C1" + n, "P" + n, "C2" + n, "P" + n);
        dataexp.update("INSERT INTO IMPDATA (CYCLE_NUMBER, MODULE, FILE_TYPE, FILE_NAME, JSON_DATA) VALUES (?, '随访', 'pdf', 'fu.pdf', '{\"result\":\"妊娠\"}'),"
                + " (?, '监测记录', 'pdf', 'm.pdf', '{}'), (?, 'D0授精记录', 'pdf', 'd0.pdf', '{\"eggs\":8}')", "C1" + n, "C1" + n, "C2" + n);

        // This endpoint answers with a bare JSON array rather than a code/data wrapper, so the
        // body is parsed here directly instead of through call.
        JSONArray history = JSON.parseArray(mockMvc.perform(get("/medical/history/getByIdCard").param("maleCredentialNumber", "ID" + n))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
        assertEquals(2, history.size());
        // 一个周期一条病历, 含该周期的各模块
        assertEquals("妊娠", history.getJSONObject(0).getJSONObject("followUpJsonObj").getString("result"));
        assertEquals("m.pdf", history.getJSONObject(0).getJSONObject("monitoringJsonObj").getString("fileName"));
        assertEquals(8, history.getJSONObject(1).getJSONObject("d0InseminationJsonObj").getIntValue("eggs"));
    }

    @Test
    void fileUnderTheBasePathIsStreamedAndPathsLeavingItAreNot() throws Exception {
        String name = "his" + System.nanoTime() + ".txt";
        Path file = Paths.get(basePath, name);
        // The base directory may not exist on a fresh machine, so it is created before the file is
        // written.
        Files.createDirectories(file.getParent());
        Files.write(file, "病历原件".getBytes(StandardCharsets.UTF_8));

        assertEquals("病历原件", mockMvc.perform(get("/medical/history/downloadBigFile").param("fileName", name))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
        // Prefixing "../" makes the requested path climb out of the base directory; the status is
        // not checked, so either an error or an empty response passes as long as no bytes come
        // back.
        byte[] outside = mockMvc.perform(get("/medical/history/downloadBigFile").param("fileName", "../" + basePath + name))
                .andReturn().getResponse().getContentAsByteArray();
        assertFalse(outside.length > 0);
    }

    /**
     * Fails unless the response is HTTP 200, then parses the UTF-8 body as a JSON object.
     */
    private JSONObject call(String url) throws Exception {
        return JSON.parseObject(mockMvc.perform(get(url)).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8));
    }
}
