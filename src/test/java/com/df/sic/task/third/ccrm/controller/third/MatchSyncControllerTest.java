/*
 * Seeds two couples in the CCRM database whose registration rows share one generated day, one as
 * the egg collection date and the other as the insemination date, plus fingerprint rows for the
 * first couple. Posting the egg collection day alone returns only the first couple, with each
 * partner's fingerprints gathered into lists. Adding the insemination day returns both couples,
 * and an empty body is answered with code 500.
 */
package com.df.sic.task.third.ccrm.controller.third;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * 第三方配对: 按人工授精/取卵/移植日期找出夫妇及双方指纹 (CCRM)
 */
@SpringBootTest
class MatchSyncControllerTest extends MockMvcTest {

    @Autowired
    @Qualifier("ccrmdbDataSource")
    private DataSource ccrmDataSource;

    @Test
    void couplesOfTheProcedureDayAreMatchedWithTheirFingerprints() throws Exception {
        long n = System.nanoTime();
        // n % 300000 keeps the offset below about 821 years of days, so each run lands on its own
        // far-future day and earlier rows rarely share it.
        String day = LocalDate.of(2200, 1, 1).plusDays(n % 300000).toString();
        JdbcTemplate ccrm = new JdbcTemplate(ccrmDataSource);
        ccrm.update("INSERT INTO REGINF (REGCOD, WOMPAT, MANPAT, OPUDAT) VALUES (?, ?, ?, ?)", "MA" + n, "PW" + n, "PM" + n, day);
        ccrm.update("INSERT INTO REGINF (REGCOD, WOMPAT, MANPAT, IUIDAT) VALUES (?, ?, ?, ?)", "MB" + n, "QW" + n, "QM" + n, day);
        // Two fingerprints for the woman and one for the man, so the lists checked below must be
        // grouped by PATCOD, one list per partner.
        ccrm.update("INSERT INTO FGPINF (ID, PATCOD, FGPDAT) VALUES (?, ?, 'fp-w-1'), (?, ?, 'fp-w-2'), (?, ?, 'fp-m-1')",
                "A" + n, "PW" + n, "B" + n, "PW" + n, "C" + n, "PM" + n);

        JSONObject matched = call("{\"eggCollectionDateTime\":\"" + day + "\"}");
        assertEquals(200, matched.getIntValue("code"));
        JSONArray couples = matched.getJSONArray("data");
        // The IUI couple shares the day but on another column, so only one couple matches the egg
        // collection date.
        assertEquals(1, couples.size());
        JSONObject couple = couples.getJSONObject(0);
        assertEquals("PW" + n, couple.getString("patCod_W"));
        assertEquals("PM" + n, couple.getString("patCod_M"));
        assertEquals(Arrays.asList("fp-w-1", "fp-w-2"), couple.getJSONArray("fingerprints_W").toJavaList(String.class));
        assertEquals(Arrays.asList("fp-m-1"), couple.getJSONArray("fingerprints_M").toJavaList(String.class));

        // With both dates set, couples matching either date are returned: 1 + 1 = 2.
        assertEquals(2, call("{\"iuiDateTime\":\"" + day + "\",\"eggCollectionDateTime\":\"" + day + "\"}").getJSONArray("data").size());

        JSONObject empty = call("{}");
        assertEquals(500, empty.getIntValue("code"));
        // The error text sits in msg here, not in message as in the medical-history endpoint.
        assertEquals("参数不能都为空", empty.getString("msg"));
    }

    /**
     * Requires HTTP 200 and parses the envelope, so the error case is read from the body's code
     * and msg.
     */
    private JSONObject call(String body) throws Exception {
        return JSON.parseObject(mockMvc.perform(post("/match2/hisdataconvert/match").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }
}
