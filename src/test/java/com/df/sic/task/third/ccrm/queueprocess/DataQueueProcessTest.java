/*
 * Tests the data-queue stage. Each test first writes a raw payload into data_receive through
 * receive, the way the push service would. It then either sends a DataQueueMessageDTO that points
 * at that row onto the dfsic.dataqueue JMS destination, or passes the DTO straight to a processor
 * bean. Finally it reads the target tables and the row's status back with JdbcTemplate. Checks on
 * the queue path poll with Await.until because a listener saves the data later, while direct
 * process calls are checked at once. Every business key carries the per-test id from setUp, so
 * rows left by earlier runs are not matched.
 */
package com.df.sic.task.third.ccrm.queueprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jms.core.JmsTemplate;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.Await;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.AbstractDataMsgProcesser;
import com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.CommonDataMsgProcesser;
import com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.H100008.H100008DataMsgProcesser;
import com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.H100065.H100065DataMsgProcesser;

/**
 * data 队列: 消息指向 data_receive 中 (推送服务存下的) 报文, 数据处理器按类型解析入库并标记该行状态 (1 成功, 2 异常, 3 无有效数据)
 */
@SpringBootTest
class DataQueueProcessTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Sends the serialized DTO onto the queue, so the message is handled by whatever listener
     * consumes dfsic.dataqueue rather than by the test thread.
     */
    @Autowired
    private JmsTemplate jmsTemplate;

    /**
     * The processors are injected so tests can call process synchronously and skip the queue.
     */
    @Autowired
    private CommonDataMsgProcesser commonDataMsgProcesser;

    @Autowired
    private H100008DataMsgProcesser h100008DataMsgProcesser;

    @Autowired
    private H100065DataMsgProcesser h100065DataMsgProcesser;

    /**
     * Suffix appended to every report id, patient id, prescription number and similar key a test
     * writes or queries.
     */
    private String id;

    @BeforeEach
    void setUp() {
        // Reset before each test, so each test method works with its own key suffix.
        id = String.valueOf(System.nanoTime());
    }

    @Test
    void payloadsSentOnTheDataQueueAreSavedByTheHospitalsProcessor() throws Exception {
        // The system name and patcod travel on the message, not in the payload; the first
        // assertion expects this patcod on the report's ccrmlis.CHKLSTDATA row.
        DataQueueMessageDTO lis = receive("LIS", lisPayload("L" + id, "2026-01-05 10:00:00"));
        lis.setSystemName("CCRM");
        lis.setPatcod("PC" + id);
        DataQueueMessageDTO advice = receive("HIS_MEDICATION_ADVICE", "[{\"prescriptionNumber\":\"RX" + id + "\",\"drugCode\":\"D1\","
                + "\"drugName\":\"黄体酮\",\"visitNumber\":\"V" + id + "\",\"credentialNumber\":\"ID" + id + "\"}]");

        // The DTO goes out as a JSON string, which the consumer must parse back into a
        // DataQueueMessageDTO.
        jmsTemplate.convertAndSend("dfsic.dataqueue", JSON.toJSONString(lis));
        jmsTemplate.convertAndSend("dfsic.dataqueue", JSON.toJSONString(advice));

        // Await.until reruns the query until it returns a row, and the assertion then requires
        // exactly one row, carrying the message's patcod.
        assertEquals(Collections.singletonList("PC" + id), Await.until(() -> jdbcTemplate.queryForList(
                "SELECT PATCOD FROM ccrmlis.CHKLSTDATA WHERE TESTNO = ?", String.class, "L" + id), rows -> !rows.isEmpty()));
        // Not polled, because this check only runs after the CHKLSTDATA row for the same report is
        // already visible.
        assertEquals(1, count("SELECT COUNT(*) FROM lis_report_result WHERE inspection_report_id = ?", "L" + id));
        // 报告类型由消息类型补上, /v3/get/lis/info 按它查询
        assertEquals(1, count("SELECT COUNT(*) FROM lis_report WHERE inspection_report_id = ? AND data_type = '1'", "L" + id));
        // The advice message is handled on its own, so it is polled separately; the cast unboxes
        // the Integer that Await.until returns.
        assertEquals(1, (int) Await.until(() -> count("SELECT COUNT(*) FROM medication_advice WHERE prescription_number = ?", "RX" + id),
                n -> n > 0));
    }

    @Test
    void theCommonProcessorSavesEachDataTypeInItsTableAndMarksTheRowHandled() {
        // Patient fields shared by the five HIS payloads below.
        String patient = "\"patientId\":\"P" + id + "\",\"credentialNumber\":\"ID" + id + "\",\"medicalCardNumber\":\"MC" + id + "\"";
        // Each row is {message type, payload, check query, key prefix}; the query's argument is
        // prefix plus id. For example, prefix "CS" with id "42" looks up clinic_sequence_number
        // 'CS42'. LIS, PACS and MICROBE send the same payload shape and differ only in the
        // data_type '1', '2' or '3' expected on lis_report. FROZEN_PAYMENT is a single object
        // rather than an array, and it is found by wom_num equal to its idCard.
        String[][] cases = {
                {"HIS_BASE", "[{" + patient + ",\"patientName\":\"孙三\"}]", "SELECT COUNT(*) FROM patients_basic_info WHERE patient_id = ?", "P"},
                {"HIS_MEDICAL_RECORD", "[{" + patient + ",\"clinicSequenceNumber\":\"CS" + id + "\",\"chiefComplaint\":\"未避孕未孕2年\"}]",
                        "SELECT COUNT(*) FROM clinic_medic_record WHERE clinic_sequence_number = ?", "CS"},
                {"HIS_REGISTER", "[{" + patient + ",\"visitNumber\":\"V" + id + "\",\"appointmentTime\":\"2026-01-05 09:00:00\"}]",
                        "SELECT COUNT(*) FROM patient_registration_info WHERE visit_number = ?", "V"},
                {"HIS_MEDICATION_ADVICE", "[{" + patient + ",\"prescriptionNumber\":\"RX" + id + "\",\"drugCode\":\"D1\"}]",
                        "SELECT COUNT(*) FROM medication_advice WHERE prescription_number = ?", "RX"},
                {"HIS_MEDICAL_EXAMINATION", "[{" + patient + ",\"prescriptionNumber\":\"RX" + id + "\",\"checkId\":\"C1\"}]",
                        "SELECT COUNT(*) FROM medical_examination WHERE prescription_number = ?", "RX"},
                {"MEDICINE", "[{\"drugCoding\":\"DC" + id + "\",\"drugName\":\"来曲唑片\"}]", "SELECT COUNT(*) FROM medicine WHERE drug_coding = ?", "DC"},
                {"LIS", lisPayload("L" + id, "2026-01-05 10:00:00"), "SELECT COUNT(*) FROM lis_report WHERE inspection_report_id = ? AND data_type = '1'", "L"},
                {"PACS", lisPayload("PA" + id, "2026-01-05 10:00:00"), "SELECT COUNT(*) FROM lis_report WHERE inspection_report_id = ? AND data_type = '2'", "PA"},
                {"MICROBE", lisPayload("MB" + id, "2026-01-05 10:00:00"), "SELECT COUNT(*) FROM lis_report WHERE inspection_report_id = ? AND data_type = '3'", "MB"},
                {"FROZEN_PAYMENT", "{\"name\":\"孙三\",\"idCard\":\"FP" + id + "\",\"payDate\":\"2026-01-05\",\"timeUnit\":\"月\",\"duration\":\"6\","
                        + "\"payAmt\":\"600\"}", "SELECT COUNT(*) FROM emb_payment_record WHERE wom_num = ? AND pay_amt = '600'", "FP"}};

        for (String[] c : cases) {
            DataQueueMessageDTO dto = receive(c[0], c[1]);
            commonDataMsgProcesser.process(dto);

            // Status 1 means the row was handled successfully; the message type labels any
            // failure.
            assertEquals(1, status(dto), c[0]);
            // Requires at least one matching row, not exactly one.
            assertNotEquals(0, count(c[2], c[3] + id), c[0]);
        }
        // The LIS case must also have written its single test item into ccrmlis.CHKITMDATA.
        assertEquals(1, count("SELECT COUNT(*) FROM ccrmlis.CHKITMDATA WHERE TESTNO = ?", "L" + id));
    }

    @Test
    void anEmptyReportIsMarkedErrorAndAFailingSaveBad() {
        // An empty array holds no records, so the row is expected to end with status 3.
        DataQueueMessageDTO empty = receive("LIS", "[]");
        // 先存得下的一份报告随失败的消息一起撤回
        String saved = lisPayload("K" + id, "2026-01-05 10:00:00");
        // Joins two one-element arrays into one by dropping the first payload's closing bracket
        // and the second's opening bracket: "[{A}]" and "[{B}]" become "[{A},{B}]". The second
        // report's time has month 13 and day 45.
        DataQueueMessageDTO unsaved = receive("LIS", saved.substring(0, saved.length() - 1) + "," + lisPayload("L" + id, "2026-13-45 10:00:00").substring(1));

        commonDataMsgProcesser.process(empty);
        commonDataMsgProcesser.process(unsaved);

        assertEquals(3, status(empty));
        assertEquals(2, status(unsaved));
        // Neither report remains, so the valid K report is not kept when the L report in the same
        // message fails.
        assertEquals(0, count("SELECT COUNT(*) FROM lis_report WHERE inspection_report_id IN (?, ?)", "K" + id, "L" + id));
    }

    @Test
    void thePacsImagesOfAReportReplaceItsEarlierImagesInCcrm() {
        // 100008 的处理器为每份 PACS 报告保存影像
        process(h100008DataMsgProcesser, "[{\"inspectionReportId\":\"PA" + id + "\",\"inspectionReportCode\":\"US01\","
                + "\"inspectionReportTime\":\"2026-01-05 10:00:00\",\"idCardNumber\":\"ID" + id + "\",\"medicalCardNumber\":\"MC" + id + "\","
                + "\"imageUrl\":\"http://127.0.0.1/img/a.jpg,http://127.0.0.1/img/b.jpg\"}]");
        // The comma-separated imageUrl becomes one row per URL, numbered 1 and 2 in the order
        // given.
        assertEquals(Arrays.asList("1 http://127.0.0.1/img/a.jpg", "2 http://127.0.0.1/img/b.jpg"), images());

        // Same report id, a later time, and only one URL.
        process(h100008DataMsgProcesser, "[{\"inspectionReportId\":\"PA" + id + "\",\"inspectionReportTime\":\"2026-01-06 10:00:00\","
                + "\"idCardNumber\":\"ID" + id + "\",\"medicalCardNumber\":\"MC" + id + "\",\"imageUrl\":\"http://127.0.0.1/img/c.jpg\"}]");
        // The two earlier rows are gone and numbering restarts at 1, so the images are replaced
        // rather than appended.
        assertEquals(Collections.singletonList("1 http://127.0.0.1/img/c.jpg"), images());
    }

    @Test
    void anUpdatedDiagnosisTakesTheIncomingName() {
        // Shared diagnosis fields; each call appends its own icdName value.
        String diagnosis = "\"clinicCode\":\"MZ" + id + "\",\"icdCode\":\"N97.0\",\"icdName\":";
        h100065DataMsgProcesser.process(receive("DIAGNOSIS", "[{\"status\":\"I\"," + diagnosis + "\"女性不孕症\"}]"));
        h100065DataMsgProcesser.process(receive("DIAGNOSIS", "[{\"status\":\"U\"," + diagnosis + "\"原发性女性不孕症\"}]"));

        assertEquals("原发性女性不孕症:U", jdbcTemplate.queryForObject("SELECT CONCAT(icd_name, ':', status) FROM diagnosis WHERE clinic_code = ?",
                String.class, "MZ" + id));
    }

    /**
     * Sends one PACS payload through the given processor and requires the row to end with status
     * 1.
     */
    private void process(AbstractDataMsgProcesser processer, String pacsPayload) {
        DataQueueMessageDTO dto = receive("PACS", pacsPayload);
        processer.process(dto);
        assertEquals(1, status(dto));
    }

    /**
     * Returns rows as "number url", ordered by image number so the list compares in a fixed order.
     */
    private List<String> images() {
        return jdbcTemplate.queryForList("SELECT CONCAT(IMGSUBNO, ' ', IMGURL) FROM ccrmlis.CHKURLDATA WHERE TESTNO = ? ORDER BY IMGSUBNO",
                String.class, "PA" + id);
    }

    /**
     * Builds a one-element array with a single HCG test item; the report time is a parameter so
     * one test can pass an invalid date.
     */
    private String lisPayload(String reportId, String reportTime) {
        return "[{\"inspectionReportId\":\"" + reportId + "\",\"inspectionReportTitle\":\"激素六项\",\"inspectionReportTime\":\"" + reportTime + "\","
                + "\"idCardNumber\":\"ID" + id + "\",\"medicalCardNumber\":\"MC" + id + "\",\"testingItemSequenceNumber\":\"1\","
                + "\"testingItemCode\":\"HCG\",\"testingItemValue\":\"120.5\"}]";
    }

    /**
     * 如推送服务一样把报文存入 data_receive, 返回指向它的 data 队列消息
     */
    private DataQueueMessageDTO receive(String type, String payload) {
        DataQueueMessageDTO dto = new DataQueueMessageDTO();
        // Uses a separate nanoTime key rather than id, so one test can store several data_receive
        // rows without key clashes.
        dto.setDbId("DR" + System.nanoTime());
        dto.setType(type);
        // Every row starts at status 0 with hospital_code '100019'; the processors later overwrite
        // the status.
        jdbcTemplate.update("INSERT INTO data_receive (id, type, hospital_code, response_content, status, create_time) VALUES (?, ?, '100019', ?, 0, NOW())",
                dto.getDbId(), type, payload);
        return dto;
    }

    private int status(DataQueueMessageDTO dto) {
        // Reads the status as an integer through count; a missing row makes queryForObject throw.
        return count("SELECT status FROM data_receive WHERE id = ?", dto.getDbId());
    }

    private int count(String sql, Object... args) {
        // Unboxing into int throws NullPointerException if the query returns NULL.
        return jdbcTemplate.queryForObject(sql, Integer.class, args);
    }
}
