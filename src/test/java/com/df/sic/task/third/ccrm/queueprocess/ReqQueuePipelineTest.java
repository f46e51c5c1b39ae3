/*
 * Drives the request pipeline end to end through the inherited mockMvc. Each test seeds source
 * rows in the his schema, posts to /v3/req/<type> and expects code 200. It then polls with
 * Await.until until results appear in local tables, data_receive or the ccrmlis tables. The LIS
 * test also reads associated_time, which holds the last report time per credential number and
 * unique identifier. It evicts the callRequestCache entry so that a second request is handled. The
 * HIS test waits only for the data_receive rows and then runs CommonDataMsgProcesser on them
 * itself.
 */
package com.df.sic.task.third.ccrm.queueprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import com.df.sic.task.third.ccrm.Await;
import com.df.sic.task.third.ccrm.MockMvcTest;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.CommonDataMsgProcesser;
import com.google.common.cache.Cache;

/**
 * /v3/req/*: 请求进 req 队列 -> v3 请求处理器经 SDK 向 HIS (库 his) 取数 -> data_receive + data 队列 -> 数据处理器解析入库
 */
@SpringBootTest
class ReqQueuePipelineTest extends MockMvcTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private CommonDataMsgProcesser commonDataMsgProcesser;

    /**
     * Cache consulted by request handling; the LIS test removes key "LIS_ID" plus id from it so
     * that a repeated request is handled.
     */
    @Resource(name = "callRequestCache")
    private Cache<String, String> callRequestCache;

    private String id;

    @BeforeEach
    void setUp() {
        id = String.valueOf(System.nanoTime());
    }

    @Test
    void lisAndPacsRequestsStoreTheHisReportsAndTheNextLisRequestAsksOnlyForNewerOnes() throws Exception {
        // Truncated so the timestamps compared with report_time read from the database carry no
        // sub-second part.
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        // Two LIS reports, 60 and 30 days old, with different item codes, plus one PACS report 20
        // days old.
        insertLisItem("L0" + id, now.minusDays(60), "E2");
        insertLisItem("L1" + id, now.minusDays(30), "HCG");
        jdbcTemplate.update("INSERT INTO his.pacs_report (report_id, report_title, report_time, image_url, id_card_number, medical_card_number) "
                + "VALUES (?, '妇科B超', ?, 'http://127.0.0.1/img/1.jpg', ?, ?)", "P1" + id, Timestamp.valueOf(now.minusDays(20)), "ID" + id, "MC" + id);

        // Both requests are posted before any waiting; each call only checks the synchronous
        // response code.
        request("lis");
        request("pacs");

        // The PACS report P1 is also expected in lis_report, so all three ids are counted
        // together.
        assertEquals(3, (int) Await.until(() -> count("SELECT COUNT(*) FROM lis_report WHERE inspection_report_id IN (?, ?, ?)",
                "L0" + id, "L1" + id, "P1" + id), n -> n == 3));
        assertEquals(3, (int) Await.until(() -> count("SELECT COUNT(*) FROM ccrmlis.CHKLSTDATA WHERE TESTNO IN (?, ?, ?)",
                "L0" + id, "L1" + id, "P1" + id), n -> n == 3));
        assertEquals(1, count("SELECT COUNT(*) FROM ccrmlis.CHKITMDATA WHERE TESTNO = ? AND ITEMNO = 'HCG'", "L1" + id));
        assertEquals(1, count("SELECT COUNT(*) FROM lis_report_result WHERE inspection_report_id = ? AND testing_item_code = 'HCG'", "L1" + id));
        // associated_time holds the newest LIS report time. L1, at minus 30 days, beats L0 at
        // minus 60; the PACS report is excluded because the query filters on datatype 'LIS'.
        Timestamp l1Time = Timestamp.valueOf(now.minusDays(30));
        assertEquals(l1Time, Await.until(this::lisReportTime, l1Time::equals));

        // 下一次请求 (去重缓存已过期) 只取最后报告时间前 7 天起的报告
        insertLisItem("L2" + id, now.minusDays(1), "HCG");
        // Without this eviction the repeated request for the same card is expected not to be
        // handled.
        callRequestCache.invalidate("LIS_ID" + id);
        request("lis");

        Timestamp l2Time = Timestamp.valueOf(now.minusDays(1));
        assertEquals(l2Time, Await.until(this::lisReportTime, l2Time::equals));
        // Collects every LIS payload stored for this patient by matching the quoted ID string
        // inside response_content.
        List<String> payloads = jdbcTemplate.queryForList("SELECT response_content FROM data_receive WHERE type = 'LIS' AND response_content LIKE ?",
                String.class, "%\"ID" + id + "\"%");
        // One payload from the first request and one from the second.
        assertEquals(2, payloads.size());
        // The last report time was now minus 30 days, so the window starts at now minus 37 days.
        // L1 (minus 30) falls inside it and L0 (minus 60) falls outside.
        String second = payloads.stream().filter(payload -> payload.contains("L2" + id)).findFirst().orElse("");
        assertTrue(second.contains("L1" + id));
        assertFalse(second.contains("L0" + id));
    }

    @Test
    void hisRequestsStoreTheHisRowsInTheirTables() throws Exception {
        // Seeds one row per HIS table, all tied to P plus id and ID plus id.
        jdbcTemplate.update("INSERT INTO his.his_patient (patient_id, patient_name, medical_card_number, credential_number) VALUES (?, '钱二', ?, ?)",
                "P" + id, "MC" + id, "ID" + id);
        jdbcTemplate.update("INSERT INTO his.his_medical_record (clinic_sequence_number, patient_id, credential_number, visit_time, chief_complaint) "
                + "VALUES (?, ?, ?, NOW(), '月经不规律')", "CS" + id, "P" + id, "ID" + id);
        jdbcTemplate.update("INSERT INTO his.his_register (visit_number, patient_id, credential_number, department_name, appointment_time) "
                + "VALUES (?, ?, ?, '生殖中心', NOW())", "V" + id, "P" + id, "ID" + id);
        jdbcTemplate.update("INSERT INTO his.his_medication_advice (prescription_number, drug_code, patient_id, credential_number, drug_name, order_time) "
                + "VALUES (?, 'D1', ?, ?, '黄体酮', NOW())", "RX" + id, "P" + id, "ID" + id);
        jdbcTemplate.update("INSERT INTO his.his_medical_examination (prescription_number, check_id, patient_id, credential_number, check_name, order_time) "
                + "VALUES (?, 'C1', ?, ?, '妇科B超', NOW())", "RX" + id, "P" + id, "ID" + id);
        jdbcTemplate.update("INSERT INTO his.his_medicine (drug_coding, drug_name, update_time) VALUES (?, '黄体酮注射液', NOW())", "DC" + id);
        // Each row is {endpoint suffix, data_receive type, key prefix, check query}.
        String[][] cases = {
                {"hisBase", "HIS_BASE", "P", "SELECT COUNT(*) FROM patients_basic_info WHERE patient_id = ?"},
                {"hisMedicalRecord", "HIS_MEDICAL_RECORD", "CS", "SELECT COUNT(*) FROM clinic_medic_record WHERE clinic_sequence_number = ?"},
                {"hisRegister", "HIS_REGISTER", "V", "SELECT COUNT(*) FROM patient_registration_info WHERE visit_number = ?"},
                {"hisMedicationAdvice", "HIS_MEDICATION_ADVICE", "RX", "SELECT COUNT(*) FROM medication_advice WHERE prescription_number = ?"},
                {"hisMedicalExamination", "HIS_MEDICAL_EXAMINATION", "RX", "SELECT COUNT(*) FROM medical_examination WHERE prescription_number = ?"},
                {"medicine", "MEDICINE", "DC", "SELECT COUNT(*) FROM medicine WHERE drug_coding = ?"}};
        // Sent as yyyy-MM-dd for both beginTime and endTime; the seeded rows use NOW(), so they
        // fall on this date.
        String today = LocalDate.now().toString();

        for (String[] c : cases) {
            mockMvc.perform(post("/v3/req/" + c[0]).contentType(MediaType.APPLICATION_JSON).content("{\"idCardNumber\":\"ID" + id
                            + "\",\"medicalCardNumber\":\"MC" + id + "\",\"beginTime\":\"" + today + "\",\"endTime\":\"" + today + "\"}"))
                    .andExpect(jsonPath("$.code").value(200));
            // HIS 的报文存入 data_receive; 无专用处理器的医院由通用处理器解析入库
            List<String> received = Await.until(() -> jdbcTemplate.queryForList("SELECT id FROM data_receive WHERE type = ? "
                    + "AND response_content LIKE ?", String.class, c[1], "%\"" + c[2] + id + "\"%"), rows -> !rows.isEmpty());
            assertFalse(received.isEmpty(), c[1]);
            // Every matching data_receive row is processed directly, and each must end with status
            // 1.
            for (String dbId : received) {
                DataQueueMessageDTO dto = new DataQueueMessageDTO();
                dto.setDbId(dbId);
                dto.setType(c[1]);
                commonDataMsgProcesser.process(dto);
                assertEquals(1, count("SELECT status FROM data_receive WHERE id = ?", dbId), c[1]);
            }
            // The prefix plus id locates the saved row in the local table.
            assertNotEquals(0, count(c[3], c[2] + id), c[1]);
        }
    }

    @Test
    void aLisRequestWithOnlyTheIdCardNumberStillFetchesTheReports() throws Exception {
        // The only source row is one LIS item from two days ago; this patient has no local rows.
        insertLisItem("L9" + id, LocalDateTime.now().minusDays(2), "E2");

        // 本地无该患者、请求也不带就诊卡号: 唯一标识为空时的最后报告时间照样记录
        mockMvc.perform(post("/v3/req/lis").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"idCardNumber\":\"ID" + id + "\",\"systemName\":\"CCRM\"}"))
                .andExpect(jsonPath("$.code").value(200));

        // Polls until the report reaches lis_report, even though the request carried no medical
        // card number.
        assertEquals(1, (int) Await.until(() -> count("SELECT COUNT(*) FROM lis_report WHERE inspection_report_id = ?", "L9" + id), n -> n == 1));
    }

    /**
     * Posts the card numbers and system name CCRM, the body shared by the LIS and PACS requests.
     */
    private void request(String dataType) throws Exception {
        mockMvc.perform(post("/v3/req/" + dataType).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"idCardNumber\":\"ID" + id + "\",\"medicalCardNumber\":\"MC" + id + "\",\"systemName\":\"CCRM\"}"))
                .andExpect(jsonPath("$.code").value(200));
    }

    /**
     * Each report gets a single item row with sequence '1' and a fixed value.
     */
    private void insertLisItem(String reportId, LocalDateTime reportTime, String itemCode) {
        jdbcTemplate.update("INSERT INTO his.lis_report_item (report_id, report_title, report_time, id_card_number, medical_card_number, "
                        + "item_seq, item_code, item_value) VALUES (?, '激素六项', ?, ?, ?, '1', ?, '12.5')",
                reportId, Timestamp.valueOf(reportTime), "ID" + id, "MC" + id, itemCode);
    }

    /**
     * Matches unique_identifier against the medical card number. It returns null when no row
     * exists yet, so Timestamp.equals keeps Await polling.
     */
    private Timestamp lisReportTime() {
        List<Timestamp> times = jdbcTemplate.queryForList("SELECT report_time FROM associated_time WHERE datatype = 'LIS' "
                + "AND credential_number = ? AND unique_identifier = ?", Timestamp.class, "ID" + id, "MC" + id);
        return times.isEmpty() ? null : times.get(0);
    }

    private int count(String sql, Object... args) {
        // Unboxing throws NullPointerException if the query yields NULL.
        return jdbcTemplate.queryForObject(sql, Integer.class, args);
    }
}
