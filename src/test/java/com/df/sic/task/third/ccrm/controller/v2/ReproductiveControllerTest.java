/*
 * Tests the frozen-embryo renewal endpoints under /v1 against the ccrmdb tables, with keys
 * suffixed by the nanoTime value s. setUp registers one couple and three frozen tubes, all sharing
 * the same due date. payment and row build the JSON bodies, with credentials taken from the
 * hospital.apiKey and hospital.secretKey properties. dueDate reads a tube's current due date back,
 * which shows whether a payment took effect or was rolled back.
 */
package com.df.sic.task.third.ccrm.controller.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.util.NestedServletException;

import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * 冻胚续费: 冻存列表(分页)、续存缴费(apiKey/secretKey 校验)、续费消息推送 (/v1)
 */
@SpringBootTest
class ReproductiveControllerTest extends MockMvcTest {

    /**
     * The renewal data lives in the ccrmdb database, so the tests open their own JdbcTemplate on
     * it.
     */
    @Autowired
    @Qualifier("ccrmdbDataSource")
    private DataSource ccrmDataSource;

    @Value("${hospital.apiKey}")
    private String apiKey;

    @Value("${hospital.secretKey}")
    private String secretKey;

    private JdbcTemplate ccrm;
    /**
     * Suffix for every key inserted in setUp. row and dueDate append it, so callers pass only the
     * prefix.
     */
    private String s;

    @BeforeEach
    void setUp() {
        ccrm = new JdbcTemplate(ccrmDataSource);
        s = String.valueOf(System.nanoTime());
        // The visit number and the woman's ID card, WOMIDC, are the two keys that frozenList is
        // queried by below.
        ccrm.update("INSERT INTO REGINF (REGCOD, VISNUM, MANNAM, WOMNAM, MANIDC, WOMIDC) VALUES (?, ?, '男', '女', ?, ?)",
                "R" + s, "V" + s, "M" + s, "W" + s);
        for (int i = 1; i <= 3; i++) {
            // Three tubes F1 to F3, frozen on days 1 to 3, all with the same due date. The tests
            // compare against that shared due date afterwards.
            ccrm.update("INSERT INTO FRZINF (FRZCOD, REGCOD, EMBNUM, FRZDAT, DUEDAT, FRZCUV) VALUES (?, ?, '1', ?, '2031-01-01', 'A-B-1-2C')",
                    "F" + i + s, "R" + s, "2030-01-0" + i);
        }
    }

    /**
     * rows is inserted unchanged between the brackets, so several rows must be joined with commas.
     */
    private String payment(String key, String secret, String rows) {
        return "{\"apiKey\":\"" + key + "\",\"secretKey\":\"" + secret + "\",\"data\":[" + rows + "]}";
    }

    /**
     * frzcod gets s appended here, so a prefix with no setUp row, such as NOPE, names a tube that
     * does not exist.
     */
    private String row(String frzcod, String ovedat, String frzcuv) {
        return "{\"regcod\":\"R" + s + "\",\"frzcod\":\"" + frzcod + s + "\",\"ovedat\":\"" + ovedat
                + "\",\"recdat\":\"2031-01-01\",\"recman\":\"收费员\",\"paymon\":12,\"frzcuv\":\"" + frzcuv + "\"}";
    }

    private String dueDate(String frzcod) {
        return ccrm.queryForObject("SELECT DUEDAT FROM FRZINF WHERE FRZCOD = ?", String.class, frzcod + s);
    }

    @Test
    void frozenListReturnsTheRequestedPage() throws Exception {
        // Pages are numbered from 1. With size 2, page 1 holds F1 and F2, page 2 holds only F3,
        // and page 3 is empty.
        mockMvc.perform(post("/v1/frozenList").param("visitnumber", "V" + s).param("size", "2").param("page", "1"))
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].FRZCOD").value("F1" + s));
        // The woman's ID card finds the same three tubes as the visit number.
        mockMvc.perform(post("/v1/frozenList").param("idCardNumber", "W" + s).param("size", "2").param("page", "2"))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].FRZCOD").value("F3" + s));
        mockMvc.perform(post("/v1/frozenList").param("visitnumber", "V" + s).param("size", "2").param("page", "3"))
                .andExpect(jsonPath("$.data.length()").value(0));
    }

    @Test
    void paymentExtendsTheDueDateAndRecordsThePayment() throws Exception {
        mockMvc.perform(post("/v1/Payment").contentType(MediaType.APPLICATION_JSON)
                        .content(payment(apiKey, secretKey, row("F1", "2033-03-05", "A-B-1-2C"))))
                .andExpect(jsonPath("$.code").value(200));
        // The tube's due date becomes the row's ovedat.
        assertEquals("2033-03-05", dueDate("F1"));
        Map<String, Object> rec = ccrm.queryForMap("SELECT OVEDAT, RECCOD, PAYMON, ID FROM PAYREC WHERE FRZCOD = ?", "F1" + s);
        // One PAYREC row is written per paid tube, and its RECCOD is the tube code.
        assertEquals("F1" + s, rec.get("RECCOD"));
        assertEquals(12, ((Number) rec.get("PAYMON")).intValue());

        // A tube code with no FRZINF row makes the payment fail with code 500.
        mockMvc.perform(post("/v1/Payment").contentType(MediaType.APPLICATION_JSON)
                        .content(payment(apiKey, secretKey, row("NOPE", "2033-03-05", "A-B-1-2C"))))
                .andExpect(jsonPath("$.code").value(500));
    }

    @Test
    void paymentWhoseRecordCannotBeStoredLeavesTheDueDate() throws Exception {
        // Eighty characters for frzcuv, used as the value that cannot be stored.
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 80; i++) {
            tooLong.append('X');
        }
        // PAYREC 写入失败 (FRZCUV 超长), 到期日期的修改随之回滚
        assertThrows(NestedServletException.class, () -> mockMvc.perform(post("/v1/Payment").contentType(MediaType.APPLICATION_JSON)
                .content(payment(apiKey, secretKey, row("F2", "2035-01-01", tooLong.toString())))));
        // The due date keeps its setUp value, so the due-date change was undone together with the
        // failed insert.
        assertEquals("2031-01-01", dueDate("F2"));
    }

    @Test
    void payment2ExtendsEveryTubeAndRecordsOnePaymentWithTheLatestDate() throws Exception {
        // Two rows in one Payment2 call, each with its own new due date.
        mockMvc.perform(post("/v1/Payment2").contentType(MediaType.APPLICATION_JSON)
                        .content(payment(apiKey, secretKey, row("F1", "2034-03-05", "x") + "," + row("F3", "2034-08-05", "y"))))
                .andExpect(jsonPath("$.code").value(200));
        assertEquals("2034-03-05", dueDate("F1"));
        assertEquals("2034-08-05", dueDate("F3"));
        // Payment2 writes a single PAYREC row whose FRZCOD joins the tube codes with commas in row
        // order.
        Map<String, Object> rec = ccrm.queryForMap("SELECT OVEDAT, DUEDAT, REGCOD FROM PAYREC WHERE FRZCOD = ?", "F1" + s + ",F3" + s);
        // OVEDAT holds the later of the two new dates. REGCOD is joined the same way as FRZCOD,
        // even when both rows share a registration.
        assertEquals("2034-08-05", rec.get("OVEDAT"));
        assertEquals("R" + s + ",R" + s, rec.get("REGCOD"));
    }

    @Test
    void wrongApiKeyOrSecretKeyIsRefused() throws Exception {
        // Each endpoint is called once with a wrong secret key and once with a wrong API key. Both
        // must give 400.
        for (String path : new String[]{"/v1/Payment", "/v1/Payment2"}) {
            mockMvc.perform(post(path).contentType(MediaType.APPLICATION_JSON)
                            .content(payment(apiKey, secretKey + "x", row("F1", "2039-01-01", "x"))))
                    .andExpect(jsonPath("$.code").value(400));
            mockMvc.perform(post(path).contentType(MediaType.APPLICATION_JSON)
                            .content(payment(apiKey + "x", secretKey, row("F1", "2039-01-01", "x"))))
                    .andExpect(jsonPath("$.code").value(400));
        }
        // None of the refused calls may have touched the tube's due date.
        assertEquals("2031-01-01", dueDate("F1"));
    }

    @Test
    void renewalNotifyReturnsThePlatformTransId() throws Exception {
        String msg = "{\"msgType\":99,\"patId\":\"P" + s + "\",\"msgJson\":{\"womanPatId\":\"W" + s + "\",\"womanName\":\"女\","
                + "\"expirationDate\":\"2034-08-05\",\"embryoType\":\"D3\",\"tubeNum\":2,\"piecesNum\":3}}";
        // The platform's transaction ID comes back as the data string.
        String transId = JsonPath.read(mockMvc.perform(post("/v1/renewal/notify")
                        .contentType(MediaType.APPLICATION_JSON).content(msg))
                .andExpect(jsonPath("$.code").value(200))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), "$.data");
        // It starts with RN, the expiration date without dashes, and the woman's patient ID, each
        // part separated by a dash.
        assertTrue(transId.startsWith("RN20340805-W" + s + "-"), transId);

        // Without piecesNum the message is refused with code 400.
        mockMvc.perform(post("/v1/renewal/notify").contentType(MediaType.APPLICATION_JSON)
                        .content(msg.replace(",\"piecesNum\":3", "")))
                .andExpect(jsonPath("$.code").value(400));
    }
}
