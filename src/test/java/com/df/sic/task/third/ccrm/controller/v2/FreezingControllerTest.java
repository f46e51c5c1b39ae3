/*
 * Covers the freezing endpoints: an embryo summary for a named couple, and payment records stored,
 * listed by pay day and then marked as handled. It also covers the frozen, thawed and patient
 * lookups for the liquid nitrogen tank system, which require a validation code taken from
 * configuration. setUp inserts one registration row per test with nanoTime-tagged names, ID
 * numbers and visit number. frozen() adds freezing rows tied to that registration. Lookups filter
 * the JSON by casNum, which carries the visit number V+s.
 */
package com.df.sic.task.third.ccrm.controller.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * 胚胎冻存缴费记录与液氮罐系统冻存/解冻位置同步 (/v2/freezing)
 */
@SpringBootTest
class FreezingControllerTest extends MockMvcTest {

    @Autowired
    @Qualifier("ccrmdbDataSource")
    private DataSource ccrmDataSource;

    /**
     * The injected JdbcTemplate reads emb_payment_record directly; the CCRM rows go through the
     * separate template built in setUp.
     */
    @Autowired
    private JdbcTemplate dfsic;

    /**
     * Sent as the validation parameter; an altered value is refused, as the last test shows.
     */
    @Value("${zl.freezing.validation}")
    private String validation;

    private JdbcTemplate ccrm;
    private String s;

    @BeforeEach
    void setUp() {
        ccrm = new JdbcTemplate(ccrmDataSource);
        // s is renewed before each test, so frozen() and the assertions of one test share its
        // suffix.
        s = String.valueOf(System.nanoTime());
        ccrm.update("INSERT INTO REGINF (REGCOD, VISNUM, MANNAM, WOMNAM, MANIDC, WOMIDC) VALUES (?, ?, ?, ?, ?, ?)",
                "R" + s, "V" + s, "男" + s, "女" + s, "M" + s, "W" + s);
    }

    /**
     * Appends s to the freezing code and ties the row to this test's registration. A null thwDat
     * leaves the embryos counted as still frozen.
     */
    private void frozen(String code, String embNum, String frzDat, String dueDat, String grwDay, String cuv, String thwDat) {
        ccrm.update("INSERT INTO FRZINF (FRZCOD, REGCOD, EMBNUM, FRZDAT, DUEDAT, GRWDAY, FRZCUV, FRZOPR, THWDAT, THWOPR) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, 'op', ?, 'top')", code + s, "R" + s, embNum, frzDat, dueDat, grwDay, cuv, thwDat);
    }

    @Test
    void summaryCountsEmbryosStillFrozenForAKnownCouple() throws Exception {
        frozen("A", "2", "2030-01-01", "2031-06-01", "D3", "T1-C1-1-1A", null);
        frozen("B", "3", "2030-01-01", "2031-02-01", "D5", "T1-C1-1-2A", null);
        frozen("C", "4", "2030-01-01", "2030-12-01", "D5", "T1-C1-1-3A", "2030-06-01");

        // Only A and B have no thaw date, so 2 + 3 = 5 embryos remain. dueDat is the earlier of
        // their two due dates, B's; C's even earlier due date is ignored because C was thawed.
        mockMvc.perform(get("/v2/freezing/emb/summaryinfo").param("womName", "女" + s).param("idCardNumWom", "W" + s)
                        .param("manName", "男" + s))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.remainFrozenEmbNum").value(5))
                .andExpect(jsonPath("$.data.dueDat").value("2031-02-01"));
        // A man's name that does not match the registration yields code 500.
        mockMvc.perform(get("/v2/freezing/emb/summaryinfo").param("womName", "女" + s).param("idCardNumWom", "W" + s)
                        .param("manName", "别人"))
                .andExpect(jsonPath("$.code").value(500));
    }

    @Test
    void paymentIsStoredListedByPayDateAndMarkedDealt() throws Exception {
        // The body's receiptNumber is what the listing returns as ORDERID, and the amount,
        // duration and unit are sent as strings.
        String body = "{\"womNum\":\"W" + s + "\",\"manNum\":\"M" + s + "\",\"womName\":\"女\",\"manName\":\"男\",\"cashNum\":\"C" + s
                + "\",\"payDate\":\"2040-02-03 09:00:00\",\"timeUnit\":\"月\",\"payAmt\":\"600\",\"duration\":\"6\","
                + "\"oveDte\":\"2040-08-03\",\"coupleId\":\"CP" + s + "\",\"receiptNumber\":\"RC" + s + "\"}";
        mockMvc.perform(post("/v2/freezing/emb/pay").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.data").value(1));

        // Note the parameter is spelled starTime. The listing goes by pay day, so the pay date's
        // own day finds the record and the two following days do not.
        String listed = mockMvc.perform(get("/v2/freezing/emb/getpayment").param("starTime", "2040-02-03").param("endTime", "2040-02-03"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        List<String> ids = JsonPath.read(listed, "$.data[?(@.CASHNUM == 'C" + s + "')].ID");
        assertEquals(1, ids.size());
        List<String> orders = JsonPath.read(listed, "$.data[?(@.CASHNUM == 'C" + s + "')].ORDERID");
        assertEquals("RC" + s, orders.get(0));
        assertFalse(mockMvc.perform(get("/v2/freezing/emb/getpayment").param("starTime", "2040-02-04").param("endTime", "2040-02-05"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8).contains("C" + s));

        // Marking the record sets deal_status to 2, checked straight in the table, and the record
        // then drops out of the listing for its pay day.
        mockMvc.perform(post("/v2/freezing/update/embstatus").param("id", ids.get(0)))
                .andExpect(jsonPath("$.data").value(1));
        assertEquals(Integer.valueOf(2), dfsic.queryForObject("SELECT deal_status FROM emb_payment_record WHERE id = ?", Integer.class, ids.get(0)));
        String after = mockMvc.perform(get("/v2/freezing/emb/getpayment").param("starTime", "2040-02-03").param("endTime", "2040-02-03"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertFalse(after.contains("C" + s));
    }

    @Test
    void frozenPositionsAreCutToFourSegmentsAndKeptOnlyWithALetterInTheFourth() throws Exception {
        // Positions are cut to their first four dash-separated segments and kept only when the
        // fourth has a letter. A's 2B-C becomes 2B, and B's C3 is kept as is. C's fourth segment 2
        // has no letter and D has only two segments, so both are dropped.
        frozen("A", "1", "2041-01-01", "2042-01-01", "D5", "A76600-FBS-1-2B-C", null);
        frozen("B", "1", "2041-01-01", "2042-01-01", "D3", "A1-FBS-1-C3", null);
        frozen("C", "1", "2041-01-01", "2042-01-01", "D3", "A76600-FBS-1-2-C", null);
        frozen("D", "1", "2041-01-01", "2042-01-01", "D3", "A1002K7A-2", null);

        String json = mockMvc.perform(get("/v2/freezing/frz-info").param("frzDate", "2041-01-01").param("validation", validation))
                .andExpect(jsonPath("$.code").value(200))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        List<String> positions = JsonPath.read(json, "$.data[?(@.casNum == 'V" + s + "')].freezePosition");
        assertEquals(Arrays.asList("A76600-FBS-1-2B", "A1-FBS-1-C3"), positions);
        List<String> days = JsonPath.read(json, "$.data[?(@.casNum == 'V" + s + "')].embDay");
        // embDay drops the D of GRWDAY, so D5 becomes 5 and D3 becomes 3, in the same order as the
        // positions.
        assertEquals(Arrays.asList("5", "3"), days);
    }

    @Test
    void thawedPositionsAreFilteredTheSameWay() throws Exception {
        // For thawed rows frzCuv holds the cut position while freezePosition keeps the full stored
        // value. Row B's fourth segment 4 has no letter, so it is dropped.
        frozen("A", "1", "2030-01-01", "2031-01-01", "D3", "B9-FBS-2-4D-7", "2041-02-02");
        frozen("B", "1", "2030-01-01", "2031-01-01", "D3", "B9-FBS-2-4-7", "2041-02-02");

        String json = mockMvc.perform(get("/v2/freezing/thw-info").param("thwDate", "2041-02-02").param("validation", validation))
                .andExpect(jsonPath("$.code").value(200))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        List<String> cuvs = JsonPath.read(json, "$.data[?(@.casNum == 'V" + s + "')].frzCuv");
        assertEquals(Collections.singletonList("B9-FBS-2-4D"), cuvs);
        List<String> positions = JsonPath.read(json, "$.data[?(@.casNum == 'V" + s + "')].freezePosition");
        assertEquals(Collections.singletonList("B9-FBS-2-4D-7"), positions);
    }

    @Test
    void coupleNamesByMedicalRecord() throws Exception {
        // The names sit at the top level of the response, not under data, and an unknown record
        // number gets code 204.
        mockMvc.perform(get("/v2/freezing/no_PatientInfo").param("medicalrecord", "V" + s).param("validation", validation))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.womnam").value("女" + s))
                .andExpect(jsonPath("$.manname").value("男" + s));
        mockMvc.perform(get("/v2/freezing/no_PatientInfo").param("medicalrecord", "none" + s).param("validation", validation))
                .andExpect(jsonPath("$.code").value(204));
    }

    @Test
    void wrongValidationCodeIsRefused() throws Exception {
        // The row has both dates on one day, so either lookup would find it. Each refusal below
        // must therefore leave data, or the names, absent rather than empty.
        frozen("A", "1", "2041-03-03", "2042-01-01", "D3", "A1-FBS-1-C3", "2041-03-03");
        mockMvc.perform(get("/v2/freezing/frz-info").param("frzDate", "2041-03-03").param("validation", validation + "x"))
                .andExpect(jsonPath("$.code").value(500)).andExpect(jsonPath("$.data").doesNotExist());
        mockMvc.perform(get("/v2/freezing/thw-info").param("thwDate", "2041-03-03").param("validation", validation + "x"))
                .andExpect(jsonPath("$.code").value(500)).andExpect(jsonPath("$.data").doesNotExist());
        mockMvc.perform(get("/v2/freezing/no_PatientInfo").param("medicalrecord", "V" + s).param("validation", validation + "x"))
                .andExpect(jsonPath("$.code").value(500)).andExpect(jsonPath("$.womnam").doesNotExist());
    }
}
