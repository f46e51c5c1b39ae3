/*
 * Checks the endpoints that send data out to HIS, SIVF, SZZX and the h100061 interface. Each test
 * posts JSON through postJson, or deletes through mockMvc, and checks the code, message or data in
 * the reply. Some then read his.* or local tables to see what was stored. Several flows chain one
 * reply into the next request, for example a prescription number returned by one call is used to
 * delete it. Each also repeats a call to show a second delete, withdrawal or invalid input is
 * rejected.
 */
package com.df.sic.task.third.ccrm.controller.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.RequestBuilder;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * 写往 HIS / SIVF / SZZX 的接口: 审方、处方、加号退号、诊断, 手术记录与患者上传, SIVF 处方状态与删除医嘱, 100061 药品推送
 */
@SpringBootTest
class HisWriteEndpointsTest extends MockMvcTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private final String n = String.valueOf(System.nanoTime());
    private final String card = "K" + n;

    @Test
    void shundePrescriptionsAndRegistrationsReachTheHis() throws Exception {
        // Positional columns: drug code, provider id, name and instruction text. The lookup below
        // matches on hisCode and providerId.
        jdbcTemplate.update("INSERT INTO his.drug_instruction VALUES (?, 'P01', '来曲唑片', '促排卵')", "Y" + n);
        // The same drug code sent twice fails review. data is a JSON string, so it is compared as
        // exact text.
        mockMvc.perform(postJson("/v3/get/stateless/reviews", "{\"drugs\":[{\"drugCode\":\"Y1\"},{\"drugCode\":\"Y1\"}]}"))
                .andExpect(jsonPath("$.data").value("{\"passed\":false,\"message\":\"重复用药:Y1\"}"));
        mockMvc.perform(get("/v3/get/instructions").param("hisCode", "Y" + n).param("providerId", "P01"))
                .andExpect(jsonPath("$.data").value(org.hamcrest.Matchers.containsString("促排卵")));

        // Shared body fields, reused by the emergency prescription and by the hisPrescription
        // call.
        String prescription = "\"medicalCardNumber\":\"" + card + "\",\"doctorCode\":\"D01\",\"drugCode\":\"Y1\",\"quantity\":\"2\"";
        String opened = mockMvc.perform(postJson("/v3/get/prescribe/emergency", "{" + prescription + "}"))
                .andExpect(jsonPath("$.code").value(200)).andReturn().getResponse().getContentAsString();
        // The first element of the data array is the prescription number that the delete request
        // needs.
        String no = JSON.parseObject(opened).getJSONArray("data").getString(0);
        String deletion = "{\"medicalCardNumber\":\"" + card + "\",\"prescriptionNo\":\"" + no + "\"}";
        // The first delete answers with the deleted number. Repeating it with the same number
        // gives code 500, so a prescription can be deleted only once.
        mockMvc.perform(delete("/v3/get/delete/emergency").contentType(MediaType.APPLICATION_JSON).content(deletion))
                .andExpect(jsonPath("$.data").value(no));
        mockMvc.perform(delete("/v3/get/delete/emergency").contentType(MediaType.APPLICATION_JSON).content(deletion))
                .andExpect(jsonPath("$.code").value(500));

        mockMvc.perform(postJson("/v3/get/prescriptionPush", "{\"prescriptionNo\":\"CF" + n + "\",\"medicalCardNumber\":\"" + card + "\"}"))
                .andExpect(jsonPath("$.data.code").value("1"));
        mockMvc.perform(get("/v3/get/invalidPrescription").param("id", "CF" + n)).andExpect(jsonPath("$.data.message").value("撤销成功"));
        mockMvc.perform(postJson("/v3/req/hisPrescription", "{" + prescription + "}")).andExpect(jsonPath("$.code").value(200));
        // Without medicalCardNumber the request is refused with a message naming that field.
        mockMvc.perform(postJson("/v3/req/hisPrescription", "{\"drugCode\":\"Y1\"}")).andExpect(jsonPath("$.message").value("缺少medicalCardNumber"));

        // After the supplementary registration the status lookup gives 1, and after withdrawal it
        // gives 2. A second withdrawal of the same visit number gives 500 with a message in data.
        mockMvc.perform(postJson("/v3/get/register/supple", "{\"visitNumber\":\"GH" + n + "\",\"medicalCardNumber\":\"" + card
                + "\",\"deptCode\":\"SZ\",\"doctorCode\":\"D01\",\"visitDate\":\"2035-01-02\"}")).andExpect(jsonPath("$.code").value(200));
        mockMvc.perform(get("/registerStatus/info").param("visitNumber", "GH" + n)).andExpect(jsonPath("$.data").value(1));
        mockMvc.perform(postJson("/v3/get/register/withdrawal", "{\"visitNumber\":\"GH" + n + "\"}")).andExpect(jsonPath("$.code").value(200));
        mockMvc.perform(get("/registerStatus/info").param("visitNumber", "GH" + n)).andExpect(jsonPath("$.data").value(2));
        mockMvc.perform(postJson("/v3/get/register/withdrawal", "{\"visitNumber\":\"GH" + n + "\"}"))
                .andExpect(jsonPath("$.code").value(500)).andExpect(jsonPath("$.data").value("挂号不存在或已退号"));
    }

    @Test
    void diagnosesAreSentToTheHisAndAnUpdateReplacesTheItem() throws Exception {
        // Common body fields, ending at the icdCode key, so each call only appends its code.
        String diagnosis = "\"clinicCode\":\"MZ" + n + "\",\"idCardNumber\":\"ID" + n + "\",\"icdCode\":";
        mockMvc.perform(postJson("/v3/req/diagnosis/receive", "{\"status\":\"I\"," + diagnosis + "\"N97.0\"}")).andExpect(jsonPath("$.code").value(200));
        mockMvc.perform(postJson("/v3/req/diagnosis/receive", "{\"status\":\"U\"," + diagnosis + "\"E28.2\"}")).andExpect(jsonPath("$.code").value(200));
        mockMvc.perform(postJson("/v3/req/diagnosis/receive", "{\"status\":\"D\"," + diagnosis + "\"N97.0\"}")).andExpect(jsonPath("$.code").value(200));
        mockMvc.perform(postJson("/v3/req/diagnosis/receive", "{\"status\":\"X\"," + diagnosis + "\"N97.0\"}")).andExpect(jsonPath("$.code").value(500));

        List<String> rows = jdbcTemplate.queryForList("SELECT CONCAT(icd_code, ':', status) FROM his.diagnosis WHERE clinic_code = ? ORDER BY icd_code",
                String.class, "MZ" + n);
        assertEquals("[E28.2:I, N97.0:D]", rows.toString());
    }

    /**
     * The upload replies start with SSJL and PAT. A patient sent with only patientId gets 500.
     */
    @Test
    void surgeryRecordsAndPatientsAreUploadedToSzzxWithTheirNumbers() throws Exception {
        // SZZX 要求手术序号等编号字段: 原为 Integer/Long 的字段也须送出
        mockMvc.perform(postJson("/v3/req/surgical/records", "{\"patientIndexNo\":\"P" + n + "\",\"surgeryNo\":\"SS" + n
                        + "\",\"surgerySeqNo\":1,\"inhospNum\":2,\"surgeryOperCode\":\"65.91\"}"))
                .andExpect(jsonPath("$.code").value(200)).andExpect(jsonPath("$.data").value(org.hamcrest.Matchers.startsWith("SSJL")));
        mockMvc.perform(postJson("/v3/req/upload/patient", "{\"patientId\":\"P" + n + "\",\"patientName\":\"李某\",\"credentialNumber\":\"ID" + n + "\"}"))
                .andExpect(jsonPath("$.data").value(org.hamcrest.Matchers.startsWith("PAT")));
        mockMvc.perform(postJson("/v3/req/upload/patient", "{\"patientId\":\"P" + n + "\"}")).andExpect(jsonPath("$.code").value(500));
    }

    /**
     * Both status posts answer 201 and leave one row for the SIVF number with the later status.
     * The second delete reports the order as missing.
     */
    @Test
    void sivfAdviceStatusIsSavedAndDeletionsReachSivf() throws Exception {
        mockMvc.perform(postJson("/medical/advice", "{\"projectInfo\":[{\"sivfPrescriptionNo\":\"SV" + n
                + "\",\"sivfPresSubNo\":\"1\",\"hisPrescriptionNo\":\"CF" + n + "\",\"statusName\":\"未缴费\"}]}")).andExpect(jsonPath("$.code").value(201));
        mockMvc.perform(postJson("/medical/advice", "{\"projectInfo\":[{\"sivfPrescriptionNo\":\"SV" + n
                + "\",\"sivfPresSubNo\":\"1\",\"hisPrescriptionNo\":\"CF" + n + "\",\"statusName\":\"已缴费\"}]}")).andExpect(jsonPath("$.code").value(201));
        assertEquals("[CF" + n + ":已缴费]", jdbcTemplate.queryForList("SELECT CONCAT(recipe_seq, ':', payment_status) FROM outpatient_payment WHERE sivf_no = ?",
                String.class, "SV" + n).toString());

        mockMvc.perform(delete("/medical/advice/SV" + n)).andExpect(jsonPath("$.code").value(200));
        mockMvc.perform(delete("/medical/advice/SV" + n)).andExpect(jsonPath("$.message").value("医嘱不存在或已删除"));
    }

    @Test
    void jxsfyMedicinesAreAddedThenUpdated() throws Exception {
        // Format template: the first %s is the action and the second the drug name. tradeNo and
        // the body ID stay fixed, so the update targets the drug just added.
        String head = "{\"head\":{\"action\":\"%s\",\"tradeNo\":\"T" + n + "\"},\"body\":[{\"ID\":\"JX" + n + "\",\"OTC\":\"处方药\",\"drugCode\":\"Y1\","
                + "\"drugName\":\"%s\",\"frequency\":\"qd\"}]}";
        // A successful add echoes the request's tradeNo, with tradeStatus AA.
        mockMvc.perform(postJson("/h100061/medicine", String.format(head, "新增", "来曲唑片")))
                .andExpect(jsonPath("$.head.tradeStatus").value("AA")).andExpect(jsonPath("$.head.tradeNo").value("T" + n));
        mockMvc.perform(postJson("/h100061/medicine", String.format(head, "更新", "来曲唑片(新)"))).andExpect(jsonPath("$.head.tradeMessage").value("更新成功"));
        // The row is found by drug_id, which takes the body ID, and the OTC value is stored as
        // management_nature.
        assertEquals("来曲唑片(新):处方药", jdbcTemplate.queryForObject("SELECT CONCAT(drug_name, ':', management_nature) FROM medicine WHERE drug_id = ?",
                String.class, "JX" + n));
    }

    /**
     * Builds a POST with a JSON content type around a literal JSON string.
     */
    private static RequestBuilder postJson(String path, String json) {
        return post(path).contentType(MediaType.APPLICATION_JSON).content(json);
    }
}
