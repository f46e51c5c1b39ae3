/*
 * Drives the /comm endpoints, the XML and patient tool endpoints and the SSO login through
 * MockMvc, then checks their effects in the databases and in the embedded ActiveMQ broker. Queue
 * effects are measured as a queue's cumulative enqueue count, taken before the call and polled
 * afterwards with Await, because consumers may drain messages at once. Asynchronous database
 * writes are polled the same way. Every key carries the per-test id as a suffix, so rows left by
 * earlier runs in the shared databases do not collide.
 */
package com.df.sic.task.third.ccrm.controller;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.emptyOrNullString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.Await;
import com.df.sic.task.third.ccrm.MockMvcTest;
import com.df.sic.task.third.ccrm.domain.dao.ccrmlis.PATIFINFMapper;

import java.util.Collections;
import java.util.Map;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * /comm 数据接收与重发、模拟 CCRM 请求, 工具页 (ToolUIController), 集团平台单点登录 (替身服务 127.0.0.1:18090)
 */
@SpringBootTest
class CommonsControllerTest extends MockMvcTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private PATIFINFMapper patifinfMapper;

    /**
     * Set fresh from nanoTime before each test.
     */
    private String id;

    @BeforeEach
    void setUp() {
        id = String.valueOf(System.nanoTime());
    }

    @Test
    void receiveRecordsTheNotificationAndForwardsItToTheDataQueue() throws Exception {
        // The receive endpoint both records the notification in received_data and forwards it to
        // dfsic.dataqueue.
        Destination dataQueue = queue("dfsic.dataqueue");
        long enqueued = enqueues(dataQueue);

        mockMvc.perform(post("/comm/receive").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"dbId\":\"DB" + id + "\",\"type\":\"LIS\",\"systemName\":\"CCRM\",\"medicalCardNumber\":\"MC" + id + "\"}"))
                .andExpect(content().string("发送成功"));

        // The dbId is unique through the id, so queryForMap finds exactly one row. create_time is
        // not sent in the request, yet it must be filled.
        Map<String, Object> row = jdbcTemplate.queryForMap("SELECT type, system_name, medical_card_number, create_time FROM received_data WHERE db_id = ?",
                "DB" + id);
        assertEquals("LIS", row.get("type"));
        assertEquals("MC" + id, row.get("medical_card_number"));
        assertNotNull(row.get("create_time"));
        // Exactly one more enqueue is expected. The equality also catches a duplicate send.
        assertEquals(enqueued + 1, waitForEnqueues(dataQueue, enqueued + 1));
    }

    @Test
    void retryResendsTheUnhandledRowsOfTheTypeInTheTimeWindow() throws Exception {
        // The type is unique to this run, so the retry selects only the rows seeded here.
        String type = "RETRY" + id;
        // Four rows are seeded. The start-day and end-day status-0 rows are resent, two in all.
        // The end-day row is at evening, which shows the end day counts in full. The third-day row
        // lies outside the window, and the status-1 row counts as already handled.
        insertDataReceive(type, 0, "2026-03-01 10:00:00");
        insertDataReceive(type, 0, "2026-03-02 18:00:00");
        insertDataReceive(type, 0, "2026-03-03 10:00:00");
        insertDataReceive(type, 1, "2026-03-01 11:00:00");
        Destination dataQueue = queue("dfsic.dataqueue");
        Destination sivfDataQueue = queue("dfsic.sivfDataQueue");
        long enqueued = enqueues(dataQueue);
        long sivfEnqueued = enqueues(sivfDataQueue);

        mockMvc.perform(post("/comm/retryHandleDataReceive").param("type", type)
                        .param("startTime", "2026-03-01").param("endTime", "2026-03-02"))
                .andExpect(status().isOk());
        // Two more enqueues are expected, none from the status-1 row or the out-of-window row.
        assertEquals(enqueued + 2, waitForEnqueues(dataQueue, enqueued + 2));

        // 消费者可能已改了上面几行的状态, SIVF 队列用另一类型的数据
        String sivfType = "RETRYSIVF" + id;
        insertDataReceive(sivfType, 0, "2026-03-01 10:00:00");
        insertDataReceive(sivfType, 0, "2026-03-02 10:00:00");
        mockMvc.perform(post("/comm/retryHandleDataReceive").param("type", sivfType)
                        .param("startTime", "2026-03-01").param("endTime", "2026-03-02").param("isSivfQueue", "true"))
                .andExpect(status().isOk());
        // isSivfQueue switches the target to dfsic.sivfDataQueue, which receives both rows.
        assertEquals(sivfEnqueued + 2, waitForEnqueues(sivfDataQueue, sivfEnqueued + 2));
        // Read directly, not polled: the data queue must still show only the first retry's two
        // enqueues.
        assertEquals(enqueued + 2, enqueues(dataQueue));
    }

    @Test
    void imitateCcrmReqLisRecordsTheRequestAndQueuesALisRequest() throws Exception {
        String patCode = "PC" + id;
        // The patient and the LIS report share only the medical card number. The report time is
        // one hour back.
        jdbcTemplate.update("INSERT INTO ccrm.PATINF (PATCOD, PATIDC, MEDCAR) VALUES (?, ?, ?)", patCode, "ID" + id, "MC" + id);
        jdbcTemplate.update("INSERT INTO his.lis_report_item (report_id, report_time, medical_card_number, item_seq, item_code) "
                + "VALUES (?, NOW() - INTERVAL 1 HOUR, ?, '1', 'HCG')", "R" + id, "MC" + id);

        mockMvc.perform(get("/comm/imitateCCRMReqLis").param("patCode", patCode)
                        .param("beginDate", "2026-01-01").param("endDate", "2026-01-31"))
                .andExpect(status().isOk());

        // A set APPTIM on the newest PATIFINF row for the code shows the request was recorded
        // synchronously.
        assertNotNull(patifinfMapper.findNewestOneByCode(patCode).getAPPTIM());
        // CCRM 的 LIS 请求: 该患者的 LIS 报告存入 CCRM 检验库并带患者编号
        assertEquals(Collections.singletonList(patCode), Await.until(() -> jdbcTemplate.queryForList(
                "SELECT PATCOD FROM ccrmlis.CHKLSTDATA WHERE TESTNO = ?", String.class, "R" + id), rows -> !rows.isEmpty()));
    }

    @Test
    void imitateCcrmReqLis2QueuesAV3RequestEachTimeWithoutDeduplication() throws Exception {
        // One PACS report from an hour back, keyed only by the id card number.
        jdbcTemplate.update("INSERT INTO his.pacs_report (report_id, report_time, id_card_number) VALUES (?, NOW() - INTERVAL 1 HOUR, ?)",
                "R" + id, "ID" + id);
        // The same request goes out twice. With no deduplication, each one queues its own request
        // and stores its own PACS response.
        for (int i = 0; i < 2; i++) {
            mockMvc.perform(get("/comm/imitateCCRMReqLis2").param("idCardNumber", "ID" + id)
                            .param("MedicalCardNumber", "MC" + id).param("dataType", "PACS"))
                    .andExpect(status().isOk());
        }

        // 每次请求都经 v3 处理器按证件号向 HIS 取一次 PACS 报告
        assertEquals(2, Await.until(() -> jdbcTemplate.queryForObject("SELECT COUNT(*) FROM data_receive WHERE type = 'PACS' AND response_content LIKE ?",
                Integer.class, "%\"ID" + id + "\"%"), n -> n >= 2));
    }

    @Test
    void parseXmlListsTheXPathsOfEachDocumentOnItsOwn() throws Exception {
        String xml = "<root><patient id=\"" + id + "\"><name>张三</name></patient></root>";
        for (int i = 0; i < 2; i++) {
            mockMvc.perform(post("/parsexml").param("xml", xml))
                    .andExpect(jsonPath("$.code").value(200))
                    .andExpect(jsonPath("$.data", hasSize(2)))
                    .andExpect(jsonPath("$.data[0].type").value("AttValue"))
                    .andExpect(jsonPath("$.data[0].path").value("//root/patient/@id"))
                    .andExpect(jsonPath("$.data[1].path").value("//root/patient[@id='" + id + "']/name"))
                    .andExpect(jsonPath("$.data[1].data").value("张三"));
        }
    }

    @Test
    void toolInfoReturnsThePatientOrFails() throws Exception {
        // Seeds one patient so /info has a record to return.
        jdbcTemplate.update("INSERT INTO patients_basic_info (id, patient_id, patient_name, create_time) VALUES (?, ?, '周七', NOW())",
                "PB" + id, "P" + id);

        mockMvc.perform(get("/info").param("patientId", "P" + id))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data[0].patientName").value("周七"));
        // An unknown id fails inside the reply as code 500 with the data-empty message, not as an
        // HTTP error.
        mockMvc.perform(get("/info").param("patientId", "NONE" + id))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.message").value("数据为空"));
    }

    @Test
    void ssoLoginIssuesATokenThatVerifiesUntilLogout() throws Exception {
        String body = mockMvc.perform(post("/v3/sso/system/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"userName\":\"doc" + id + "\",\"password\":\"pw\"}"))
                .andExpect(jsonPath("$.data.token", not(emptyOrNullString())))
                .andExpect(jsonPath("$.data.userName").value("doc" + id))
                .andReturn().getResponse().getContentAsString();
        // The token cannot be predicted, so it is read from the login body.
        String token = JSON.parseObject(body).getJSONObject("data").getString("token");

        mockMvc.perform(post("/v3/sso/token/verificate").param("token", token)).andExpect(jsonPath("$.data.userName").value("doc" + id));
        mockMvc.perform(post("/v3/sso/system/logout").param("token", token)).andExpect(jsonPath("$.code").value(200));
        mockMvc.perform(post("/v3/sso/token/verificate").param("token", token)).andExpect(jsonPath("$.code").value(401));
        mockMvc.perform(post("/v3/sso/system/logout").param("token", token)).andExpect(jsonPath("$.code").value(401));
    }

    @Test
    void ssoRefusesALoginWithoutPasswordAndAnUnknownToken() throws Exception {
        mockMvc.perform(post("/v3/sso/system/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"userName\":\"doc" + id + "\",\"password\":\"\"}"))
                .andExpect(jsonPath("$.code").value(401))
                .andExpect(jsonPath("$.data").doesNotExist());
        mockMvc.perform(post("/v3/sso/token/verificate").param("token", "UNKNOWN" + id)).andExpect(jsonPath("$.code").value(401));
    }

    /**
     * Inserts a data_receive row with a fixed hospital code and content x.
     */
    private void insertDataReceive(String type, int status, String createTime) {
        // The id joins type, status and the createTime with its non-digits removed, e.g. type-0-
        // followed by the timestamp's fourteen digits, so each seeded row gets its own key.
        jdbcTemplate.update("INSERT INTO data_receive (id, type, hospital_code, response_content, status, create_time) VALUES (?, ?, '100019', 'x', ?, ?)",
                type + "-" + status + "-" + createTime.replaceAll("\\D", ""), type, status, createTime);
    }

    /**
     * Looks up the broker registered as dfsic in this JVM, then its queue by name. The statistics
     * live in the broker, so they count a send even when a consumer takes the message at once.
     */
    private static Destination queue(String name) throws Exception {
        return BrokerRegistry.getInstance().lookup("dfsic").getDestination(new ActiveMQQueue(name));
    }

    /**
     * Returns the cumulative count of messages ever enqueued, not the current queue depth.
     */
    private static long enqueues(Destination destination) {
        return destination.getDestinationStatistics().getEnqueues().getCount();
    }

    /**
     * Returns the last count read. It may exceed expected or, after the timeout, fall short, so
     * callers assert equality.
     */
    private static long waitForEnqueues(Destination destination, long expected) throws InterruptedException {
        return Await.until(() -> enqueues(destination), n -> n >= expected);
    }
}
