/*
 * Checks the /v3/get endpoints that answer straight from tables in the his schema. Each test
 * inserts rows under his.* with jdbcTemplate, calls the endpoint through mockMvc, and checks that
 * the JSON response carries those rows, including filtering between rows that differ in one
 * column. A few calls also write local tables: data_receive and non_pharmaceutical are read back
 * afterwards. Ids carry the per-test suffix n, so other rows in the shared tables do not match.
 */
package com.df.sic.task.third.ccrm.controller.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * /v3/get 中实时查询 HIS 的接口: 经 SDK 直连替身 HIS 库 (his) 或调用替身 WebService, 返回 HIS 给出的数据
 */
@SpringBootTest
class LiveHisLookupTest extends MockMvcTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private final String n = String.valueOf(System.nanoTime());
    private final String idCard = "ID" + n;
    private final String card = "K" + n;

    @Test
    void guideNotesAndDiagnosesComeFromTheHis() throws Exception {
        // Two notes for the same clinic and doctor. The one with a null recipe_seq is the only one
        // the inspection lookup returns, and the RS1 one is the only one the drug lookup returns.
        jdbcTemplate.update("INSERT INTO his.guide_note (clinic_code, doct_code, recipe_seq, item_name, location) VALUES (?, 'D01', NULL, 'B超', '3楼'),"
                + " (?, 'D01', 'RS1', '来曲唑片', '西药房')", "MZ" + n, "MZ" + n);
        jdbcTemplate.update("INSERT INTO his.diagnosis (clinic_code, icd_code, icd_name, status, id_card_number) VALUES (?, 'N97.0', '女性不孕症', 'I', ?),"
                + " (?, 'E28.2', '多囊卵巢综合征', 'D', ?)", "MZ" + n, idCard, "MZ" + n, idCard);

        mockMvc.perform(get("/v3/get/inspectionGuideNote").param("clinicCode", "MZ" + n).param("doctCode", "D01"))
                .andExpect(jsonPath("$.data.length()").value(1)).andExpect(jsonPath("$.data[0].itemName").value("B超"));
        mockMvc.perform(get("/v3/get/drugGuideNote").param("clinicCode", "MZ" + n).param("doctCode", "D01").param("recipeSeq", "RS1"))
                .andExpect(jsonPath("$.data.length()").value(1)).andExpect(jsonPath("$.data[0].location").value("西药房"));
        mockMvc.perform(get("/v3/get/diagnosis").param("idCardNumber", idCard))
                .andExpect(jsonPath("$.data.length()").value(1)).andExpect(jsonPath("$.data[0].icdCode").value("N97.0"));
    }

    @Test
    void stockPaymentsAndShundeLookupsComeFromTheHis() throws Exception {
        // Positional inserts. Numeric values come back with two decimals: stock 35 as "35.00" and
        // balance 356.2 as "356.20".
        jdbcTemplate.update("INSERT INTO his.drug_stock VALUES (?, '8244', '黄体酮胶囊', '100mg', 35, '盒')", "Y" + n);
        jdbcTemplate.update("INSERT INTO his.pay_account VALUES (?, 'YB', ?, '医保个人账户', 356.2)", idCard, card);
        jdbcTemplate.update("INSERT INTO his.outpatient_fee VALUES (?, 'J1', 'MZ1', ?, ?, 'B超', '2', '未缴费')", "CF" + n, card, idCard);
        jdbcTemplate.update("INSERT INTO his.ultrasound_report VALUES (?, ?, '李某', '妇科超声', '内膜9mm', '2035-01-02 10:00:00')", "US" + n, card);
        jdbcTemplate.update("INSERT INTO his.report_type_item VALUES (?, '超声报告')", "J" + n);
        // A local item with the same code as the his report type. After the report-type call, its
        // report_type column is filled from his.report_type_item.
        jdbcTemplate.update("INSERT INTO non_pharmaceutical (item_code, item_name) VALUES (?, 'B超')", "J" + n);
        // Two drug orders on the card; only the Y1 order is returned by the lookup.
        jdbcTemplate.update("INSERT INTO his.drug_order (medical_card_number, drug_code, drug_name, order_time) VALUES (?, 'Y1', '盐酸二甲双胍片', NOW()),"
                + " (?, 'Y2', '来曲唑片', NOW())", card, card);

        mockMvc.perform(get("/v3/get/getMedRep/Y" + n)).andExpect(jsonPath("$.data[0].quantity").value("35.00"));
        mockMvc.perform(get("/v3/get/payMethods").param("idCardNumber", idCard).param("name", "李某").param("cardNo", card))
                .andExpect(jsonPath("$.data[0].balance").value("356.20"));
        mockMvc.perform(post("/v3/get/getPaymentInfo").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"idCardNumber\":\"" + idCard + "\",\"prescriptionNumberList\":[\"CF" + n + "\"]}"))
                .andExpect(jsonPath("$.data.length()").value(1)).andExpect(jsonPath("$.data[0].paymentStatus").value("未缴费"));
        mockMvc.perform(get("/v3/get/ultrasound").param("date", "2035-01-02"))
                .andExpect(jsonPath("$.data[?(@.medicalCardNumber == '" + card + "')].conclusion").value("内膜9mm"));
        mockMvc.perform(get("/v3/get/reportTypeItem")).andExpect(jsonPath("$.data[?(@.itemCode == 'J" + n + "')]").exists());
        assertEquals("超声报告", jdbcTemplate.queryForObject("SELECT report_type FROM non_pharmaceutical WHERE item_code = ?", String.class, "J" + n));
        mockMvc.perform(get("/v3/get/metGmDrug").param("medicalCardNumber", card))
                .andExpect(jsonPath("$.data.length()").value(1)).andExpect(jsonPath("$.data[0].drugCode").value("Y1"));
    }

    /**
     * Sends the public message and expects exactly one data_receive row containing the template
     * number. It then reads the same h1_patient row through four lookups, by card number with card
     * type "1".
     */
    @Test
    void hospital100001And100008CallsAreSignedAndAnswered() throws Exception {
        jdbcTemplate.update("INSERT INTO his.h1_patient VALUES (?, '1', ?, '李某', '2', '1990-01-01', '13800000000', ?)", card, "P" + n, idCard);
        jdbcTemplate.update("INSERT INTO his.drug_order (medical_card_number, drug_code, drug_name, order_time) VALUES (?, 'Y2', '来曲唑片', '2035-01-02 09:00:00')", card);

        mockMvc.perform(postJson("/v3/get/getPublicMsg", "{\"userName\":\"u\",\"passWord\":\"p\",\"templateNo\":\"T" + n
                        + "\",\"strXml\":\"<msg>x</msg>\",\"isSendWX\":\"1\",\"isSendAL\":\"0\"}"))
                .andExpect(jsonPath("$.data.code").value("0"));
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM data_receive WHERE response_content LIKE ?", Integer.class, "%T" + n + "%"));
        mockMvc.perform(get("/v3/get/getBasicInfo").param("cardNo", card).param("cardTypeId", "1"))
                .andExpect(jsonPath("$.data.credentialNumber").value(idCard));
        mockMvc.perform(get("/v3/get/getPatientInfo").param("cardNo", card).param("cardType", "1")).andExpect(jsonPath("$.data.cardID").value(card));
        mockMvc.perform(postJson("/v3/get/getJSBaseInfo", "{\"cardNo\":\"" + card + "\"}")).andExpect(jsonPath("$.data.patientId").value("P" + n));
        mockMvc.perform(postJson("/v3/get/getJSMedicalAdvice", "{\"cardNo\":\"" + card + "\",\"beginTime\":\"2035-01-01\",\"endTime\":\"2035-01-03\"}"))
                .andExpect(jsonPath("$.data[0].drugCode").value("Y2"));

        // The order id returned here is used by the status query and the delete. After the delete,
        // the same query gives 500.
        String taken = mockMvc.perform(postJson("/v3/get/takeOrderMedical", "{\"computerNo\":\"PC1\",\"cardId\":\"" + card
                        + "\",\"empIdDocName\":\"D01\",\"dictGroupId\":\"G1\",\"ordQuantity\":\"1\"}"))
                .andExpect(jsonPath("$.code").value(200)).andReturn().getResponse().getContentAsString();
        String ordId = JSON.parseObject(taken).getJSONObject("data").getString("ordId");
        mockMvc.perform(get("/v3/get/getOrderInfo").param("serialNum", "S" + n).param("orderIds", ordId))
                .andExpect(jsonPath("$.data[0].message").value("未缴费"));
        mockMvc.perform(postJson("/v3/get/deleteOrderMedical", "{\"cardId\":\"" + card + "\",\"ordId\":\"" + ordId + "\"}"))
                .andExpect(jsonPath("$.code").value(200));
        mockMvc.perform(get("/v3/get/getOrderInfo").param("serialNum", "S" + n).param("orderIds", ordId)).andExpect(jsonPath("$.code").value(500));

        // The fee is first confirmed with amount 300. Applying with 500 gives data.code "0", and
        // applying with the confirmed 300 gives a status string instead.
        mockMvc.perform(postJson("/v3/get/confirm/fee", "{\"feeNo\":\"SF" + n + "\",\"amount\":\"300\"}")).andExpect(jsonPath("$.data.code").value("1"));
        mockMvc.perform(put("/v3/get/applyConfirm/fee").contentType(MediaType.APPLICATION_JSON).content("{\"feeNo\":\"SF" + n + "\",\"amount\":\"500\"}"))
                .andExpect(jsonPath("$.data.code").value("0"));
        mockMvc.perform(put("/v3/get/applyConfirm/fee").contentType(MediaType.APPLICATION_JSON).content("{\"feeNo\":\"SF" + n + "\",\"amount\":\"300\"}"))
                .andExpect(jsonPath("$.data.status").value("退费申请中"));
    }

    /**
     * Same helper as in the other write tests: a POST with JSON content type and the given body.
     */
    private static org.springframework.test.web.servlet.RequestBuilder postJson(String path, String json) {
        return post(path).contentType(MediaType.APPLICATION_JSON).content(json);
    }
}
