/*
 * Tests, through MockMvc and direct SQL via JdbcTemplate, that each save endpoint inserts on the
 * first call and updates the same rows on a later call with the same key. The report dictionary is
 * saved from JSON and from form fields. A patient is saved and then partly updated by patient id.
 * Stored signature XML is read back either Base64-decoded or as stored. Every key gets a
 * System.nanoTime suffix, so the SQL checks only see rows made by the current test.
 */
package com.df.sic.task.third.ccrm.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * 化验单字典保存 (/saveReport, /comm/dataSaveAndUpdate), 患者基本信息保存 (/savePatient), 电子签 XML 查询 (/comm/sign/getxml)
 */
@SpringBootTest
class SaveEndpointsTest extends MockMvcTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void reportDictionaryIsCreatedThenItsNewItemsAddedAndOldOnesUpdated() throws Exception {
        // The nanoTime suffix keeps the report code unique for each run, so each WHERE on
        // inspection_report_code finds only this test's report.
        String code = "RPT" + System.nanoTime();
        // The first save creates the report with two items. The report and item helpers build the
        // JSON body by plain string joining.
        mockMvc.perform(post("/saveReport/dataSaveAndUpdate").contentType(MediaType.APPLICATION_JSON).content(report(code,
                item(code + "-1", "白细胞", "1", "10^9/L"), item(code + "-2", "红细胞", "2", "10^12/L")))).andExpect(status().isOk());
        // queryForMap needs exactly one matching row. The id is kept to check the item links after
        // the second save.
        Map<String, Object> saved = jdbcTemplate.queryForMap("SELECT id, test_item_count FROM testing_report WHERE inspection_report_code = ?", code);
        assertEquals(2, ((Number) saved.get("test_item_count")).intValue());

        // The second save uses the same code, changes the unit of item -1 and adds item -3, so it
        // takes the update path.
        mockMvc.perform(post("/saveReport/dataSaveAndUpdate").contentType(MediaType.APPLICATION_JSON).content(report(code,
                item(code + "-1", "白细胞", "1", "g/L"), item(code + "-2", "红细胞", "2", "10^12/L"), item(code + "-3", "血小板", "3", "10^9/L"))))
                .andExpect(status().isOk());
        // There is still only one report row, so the update did not insert a second report.
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM testing_report WHERE inspection_report_code = ?", Integer.class, code));
        // test_item_count follows the new item list: two items before, three now.
        assertEquals(3, jdbcTemplate.queryForObject("SELECT test_item_count FROM testing_report WHERE inspection_report_code = ?", Integer.class, code));
        // All three links hang on the id from the first save, which shows the report row kept its
        // id through the update.
        assertEquals(3, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM report_with_item WHERE tr_id = ?", Integer.class, saved.get("id")));
        // Item -1 was updated in place, so it now holds the unit sent in the second call.
        assertEquals("g/L", jdbcTemplate.queryForObject("SELECT testing_item_value_unit FROM testing_item WHERE testing_item_code = ?", String.class, code + "-1"));
    }

    @Test
    void reportDictionaryAlsoAcceptsFormFields() throws Exception {
        String code = "FRM" + System.nanoTime();
        // Form parameters with an indexed name, reportResultList[0].field, fill the first element
        // of the report's item list.
        mockMvc.perform(post("/comm/dataSaveAndUpdate").param("inspectionReportCode", code).param("inspectionReportTitle", "肝功能")
                        .param("reportResultList[0].testingItemCode", code + "-1").param("reportResultList[0].testingItemName", "谷丙转氨酶"))
                .andExpect(status().isOk());
        // A single item in the form gives a count of 1.
        assertEquals(1, jdbcTemplate.queryForObject("SELECT test_item_count FROM testing_report WHERE inspection_report_code = ?", Integer.class, code));
    }

    @Test
    void patientIsInsertedWithAddressThenUpdatedByPatientId() throws Exception {
        // A unique patient id, so the row count and address checks below cannot match rows from
        // other runs.
        String patientId = "SP" + System.nanoTime();
        mockMvc.perform(post("/savePatient/saveAndUpdate").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"patientId\":\"" + patientId + "\",\"patientName\":\"赵六\",\"phone\":\"13800000000\","
                                + "\"addresses\":[{\"addressType\":\"home\",\"address\":\"广州市\"}]}"))
                .andExpect(status().isOk());
        // The second request carries only patientId and a new phone. It leaves out the name and
        // the address list.
        mockMvc.perform(post("/savePatient/saveAndUpdate").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"patientId\":\"" + patientId + "\",\"phone\":\"13900000000\"}"))
                .andExpect(status().isOk());
        Map<String, Object> row = jdbcTemplate.queryForMap("SELECT patient_name, phone FROM patients_basic_info WHERE patient_id = ?", patientId);
        // The name from the first save survives, so fields missing from an update are not blanked.
        assertEquals("赵六", row.get("patient_name"));
        assertEquals("13900000000", row.get("phone"));
        // The update matched the existing row by patient_id and did not insert a second one.
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM patients_basic_info WHERE patient_id = ?", Integer.class, patientId));
        // queryForObject needs exactly one address row, so the update without addresses neither
        // dropped nor duplicated the saved address.
        assertEquals("广州市", jdbcTemplate.queryForObject("SELECT address FROM patient_address WHERE patient_id = ?", String.class, patientId));
    }

    @Test
    void signXmlIsReturnedBase64DecodedOrAsStored() throws Exception {
        String key = "K" + System.nanoTime();
        String xml = "<Document><Title>知情同意书</Title></Document>";
        // Two rows go in at once: the XML as Base64 text, and a value with a '*', which is outside
        // the Base64 alphabet. The backticks quote the column named key.
        jdbcTemplate.update("INSERT INTO sign_xml (`key`, xml) VALUES (?, ?), (?, ?)",
                key, Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)), key + "raw", "not*base64");
        // The body must match the UTF-8 bytes of the original XML, so the stored Base64 was
        // decoded.
        mockMvc.perform(get("/comm/sign/getxml/" + key)).andExpect(status().isOk())
                .andExpect(content().bytes(xml.getBytes(StandardCharsets.UTF_8)));
        // A value that cannot be decoded comes back unchanged.
        mockMvc.perform(get("/comm/sign/getxml/" + key + "raw")).andExpect(content().string("not*base64"));
    }

    /**
     * Wraps the item JSON strings, joined by commas, in a report object with a fixed title.
     * Nothing is escaped, so arguments must not contain quotes or backslashes.
     */
    private static String report(String code, String... items) {
        return "{\"inspectionReportCode\":\"" + code + "\",\"inspectionReportTitle\":\"血常规\",\"reportResultList\":[" + String.join(",", items) + "]}";
    }

    /**
     * The sequence number is sent as a JSON string, not as a number.
     */
    private static String item(String code, String name, String seq, String unit) {
        return "{\"testingItemCode\":\"" + code + "\",\"testingItemName\":\"" + name + "\",\"testingItemSequenceNumber\":\"" + seq
                + "\",\"testingItemValueUnit\":\"" + unit + "\"}";
    }
}
