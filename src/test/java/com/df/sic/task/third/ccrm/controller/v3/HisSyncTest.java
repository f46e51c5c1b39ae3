/*
 * Checks syncing from tables in the his schema into local tables and out to message topics. Each
 * test inserts source rows under his.* with jdbcTemplate, triggers the sync endpoint through
 * mockMvc, then checks the JSON response and the resulting local rows. Publishing the orders is
 * checked by polling mq_msg_record with Await.until, since the endpoint answers before the records
 * exist. All ids carry the per-test suffix n.
 */
package com.df.sic.task.third.ccrm.controller.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import com.df.sic.task.third.ccrm.Await;
import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * 从 HIS 同步到 dfsic: 云药房药品字典与库存, 时间段内医嘱推送到两个主题 (并记 mq_msg_record), 门诊缴费报文重解析
 */
@SpringBootTest
class HisSyncTest extends MockMvcTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private final String n = String.valueOf(System.nanoTime());

    @Test
    void cloudPharmacyDictionaryIsReplacedAndStockUpsertedForItsCodes() throws Exception {
        // Values are positional; the drug code goes first and the price is 120.5. The response
        // shows it as "120.50", two decimals.
        jdbcTemplate.update("INSERT INTO his.cloud_drug VALUES (?, '地屈孕酮片', '10mg', '雅培', '盒', 120.5)", "CY" + n);
        jdbcTemplate.update("INSERT INTO his.cloud_drug_stock VALUES (?, 18)", "CY" + n);

        // The pull returns the dictionary and also stores it in cloud_pharmacy_drug.
        mockMvc.perform(get("/v3/get/cloudPharmacyDrug")).andExpect(jsonPath("$.data[?(@.drugLocalCode == 'CY" + n + "')].price").value("120.50"));
        assertEquals("地屈孕酮片", jdbcTemplate.queryForObject("SELECT drug_name FROM cloud_pharmacy_drug WHERE drug_local_code = ?", String.class, "CY" + n));

        // isGetAll returns all stock; stock 18 in the his table comes back as "18.00".
        mockMvc.perform(post("/v3/get/cloudPharmacyDrugRepertory").contentType(MediaType.APPLICATION_JSON).content("{\"isGetAll\":true}"))
                .andExpect(jsonPath("$.data[?(@.drugLocalCode == 'CY" + n + "')].quantity").value("18.00"));
        // The stock changes to 3 in the his table. The sync is then requested for just this code,
        // so exactly one entry comes back. The local row reads "3.00", and queryForObject finding
        // one row shows the existing row was updated, not duplicated.
        jdbcTemplate.update("UPDATE his.cloud_drug_stock SET quantity = 3 WHERE drug_local_code = ?", "CY" + n);
        mockMvc.perform(post("/v3/get/cloudPharmacyDrugRepertory").contentType(MediaType.APPLICATION_JSON)
                .content("{\"drugLocalCodes\":[\"CY" + n + "\"]}")).andExpect(jsonPath("$.data.length()").value(1));
        assertEquals("3.00", jdbcTemplate.queryForObject("SELECT quantity FROM cloud_pharmacy_drug_repertory WHERE drug_local_code = ?",
                String.class, "CY" + n));
    }

    @Test
    void ordersOfTheRegisteredPatientsArePublishedAndRecorded() throws Exception {
        // The day of month is 10 plus n mod 18, so it lies between 10 and 27; for example n mod 18
        // equal to 7 gives day 17. Runs with different n therefore usually query different days.
        String day = "2036-03-" + (10 + Long.parseLong(n) % 18);
        // The local registration links visit GH+n to the same patient, card and id card as the two
        // HIS order rows below.
        jdbcTemplate.update("INSERT INTO patient_registration_info (visit_number, patient_id, medical_card_number, credential_number, appointment_time)"
                + " VALUES (?, ?, ?, ?, ?)", "GH" + n, "P" + n, "K" + n, "ID" + n, day + " 09:00:00");
        // 医嘱与检查取自 HIS (INTERFACE_CONFIGS 中这两类为直连 his 库)
        jdbcTemplate.update("INSERT INTO his.his_medication_advice (prescription_number, drug_code, patient_id, medical_card_number, credential_number,"
                + " visit_number, order_time) VALUES (?, 'Y1', ?, ?, ?, ?, ?)", "CF" + n, "P" + n, "K" + n, "ID" + n, "GH" + n, day + " 09:10:00");
        jdbcTemplate.update("INSERT INTO his.his_medical_examination (prescription_number, check_id, patient_id, medical_card_number, credential_number,"
                + " visit_number, order_time) VALUES (?, 'J1', ?, ?, ?, ?, ?)", "JC" + n, "P" + n, "K" + n, "ID" + n, "GH" + n, day + " 09:20:00");

        // endTime runs to the last second of the day, and data is true as soon as the request is
        // accepted.
        mockMvc.perform(get("/v3/get/medicalAdviceByTimeFrame").param("startTime", day).param("endTime", day + " 23:59:59"))
                .andExpect(jsonPath("$.data").value(true));
        // HAVING COUNT(*) = 2 keeps the query empty until both records mentioning the id card
        // exist. Await.until repeats it until then, and GROUP_CONCAT sorted by name joins the two
        // topics into one string.
        List<String> topics = Await.until(() -> jdbcTemplate.queryForList("SELECT GROUP_CONCAT(mq_name ORDER BY mq_name) FROM mq_msg_record"
                + " WHERE data LIKE ? HAVING COUNT(*) = 2", String.class, "%ID" + n + "%"), found -> !found.isEmpty());
        assertEquals(Collections.singletonList("dfsic.medicalExaminationTopic,dfsic.medicationAdviceTopic"), topics);
    }

    @Test
    void storedOutpatientPaymentMessagesAreParsedAgain() throws Exception {
        // A stored message with status 0 holding one payment item for clinic MZ+n.
        jdbcTemplate.update("INSERT INTO data_receive (id, type, response_content, status, create_time) VALUES (?, 'OUTPATIENT_PRESCRIPTION_PAYMENT', ?, 0, NOW())",
                "OP" + n, "[{\"clinicCode\":\"MZ" + n + "\",\"recipeSeq\":\"CF" + n + "\",\"itemCode\":\"Y1\",\"paymentStatus\":\"已缴费\"}]");

        // Parsing runs twice. The single-row result below shows the second pass did not add a
        // duplicate payment.
        mockMvc.perform(get("/v3/get/retryOutPa"));
        mockMvc.perform(get("/v3/get/retryOutPa"));

        assertEquals("[CF" + n + ":已缴费]", jdbcTemplate.queryForList("SELECT CONCAT(recipe_seq, ':', payment_status) FROM outpatient_payment"
                + " WHERE clinic_code = ?", String.class, "MZ" + n).toString());
    }
}
