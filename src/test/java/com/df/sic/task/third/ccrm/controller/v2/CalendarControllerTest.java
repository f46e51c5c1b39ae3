/*
 * Seeds one couple with three cycles and their observation, neonate, drug and freezing records in
 * the CCRM database, then queries each calendar endpoint. The fresh and thawed cycle lists are
 * filtered by month ranges. The per-cycle endpoints return the records of one cycle number. Rows
 * carry a nanoTime suffix, and the JSON is filtered by the woman's name so other data in the
 * database does not disturb the checks.
 */
package com.df.sic.task.third.ccrm.controller.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * 个人日历-医院端 (/calendar/get/*)
 */
@SpringBootTest
class CalendarControllerTest extends MockMvcTest {

    @Autowired
    @Qualifier("ccrmdbDataSource")
    private DataSource ccrmDataSource;

    @Test
    void calendarListsCyclesOfTheMonthsAndTheRecordsOfACycle() throws Exception {
        JdbcTemplate ccrm = new JdbcTemplate(ccrmDataSource);
        String s = String.valueOf(System.nanoTime());
        ccrm.update("INSERT INTO REGINF (REGCOD, MANNAM, WOMNAM) VALUES (?, '男', ?)", "R" + s, "女" + s);
        // Cycle A starts in February but its HCG, egg collection and transfer dates fall in March.
        // It is still expected in the March query, so matching does not rest on the start date
        // alone.
        ccrm.update("INSERT INTO CYCINF (CYCNUM, REGCOD, CYCTYP, STRDAT, HCGDAT, OPUDAT, ETDAT) VALUES (?, ?, 'IVF', '2045-02-20', '2045-03-02', '2045-03-04', '2045-03-07')", "A" + s, "R" + s);
        // Cycle B has only a start date, in June; the May-to-June range finds it and the March
        // range does not.
        ccrm.update("INSERT INTO CYCINF (CYCNUM, REGCOD, CYCTYP, STRDAT) VALUES (?, ?, 'IVF', '2045-06-01')", "B" + s, "R" + s);
        // FET cycle T is found by the April query on its thaw date and is absent from the March
        // fresh-cycle list.
        ccrm.update("INSERT INTO CYCINF (CYCNUM, REGCOD, CYCTYP, STRDAT, THWDAT, ETDAT) VALUES (?, ?, 'FET', '2045-03-25', '2045-04-07', '2045-04-09')", "T" + s, "R" + s);
        // The two observations are inserted out of date order; the iui endpoint is expected to
        // return them sorted ascending by date.
        ccrm.update("INSERT INTO OBSREC (CYCNUM, OBSDAT, CYCDAY, ENDTHK) VALUES (?, '2045-02-24', '5', '6.5'), (?, '2045-02-22', '3', '5.0')", "A" + s, "A" + s);
        ccrm.update("INSERT INTO NEOINF (CYCNUM, BIRDAT, GENDER, WEIGHT) VALUES (?, '2045-11-20', '女', '3200')", "A" + s);
        ccrm.update("INSERT INTO DRGREC (CYCNUM, DRGNAM, DOSAGE, DRGUNT, STRDAT) VALUES (?, '果纳芬', '150', 'IU', '2045-02-20')", "A" + s);
        // The frozen embryo row links to cycle T through TCYNUM, which is how fetembrec finds it
        // by cycle number.
        ccrm.update("INSERT INTO FRZINF (FRZCOD, REGCOD, EMBNUM, FRZDAT, THWDAT, TCYNUM, FRZCUV) VALUES (?, ?, '2', '2044-01-05', '2045-04-07', ?, 'C1-C2-3-4B')", "F" + s, "R" + s, "T" + s);

        String march = mockMvc.perform(get("/calendar/get/freshcycleinfo").param("startMonth", "2045-03").param("endMonth", "2045-03"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        List<String> marchCycles = JsonPath.read(march, "$.data[?(@.womanName == '女" + s + "')].cycleNumber");
        assertEquals(Collections.singletonList("A" + s), marchCycles);
        String june = mockMvc.perform(get("/calendar/get/freshcycleinfo").param("startMonth", "2045-05").param("endMonth", "2045-06"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertEquals(Collections.singletonList("B" + s), JsonPath.read(june, "$.data[?(@.womanName == '女" + s + "')].cycleNumber"));
        String april = mockMvc.perform(get("/calendar/get/recoverycycleinfo").param("startMonth", "2045-04").param("endMonth", "2045-04"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertEquals(Collections.singletonList("2045-04-07"), JsonPath.read(april, "$.data[?(@.womanName == '女" + s + "')].thawDate"));

        String iui = mockMvc.perform(get("/calendar/get/iui").param("cycleNumber", "A" + s)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertEquals(Arrays.asList("2045-02-22", "2045-02-24"), JsonPath.read(iui, "$.data[*].observeDate"));
        mockMvc.perform(get("/calendar/get/neonate").param("cycleNumber", "A" + s))
                .andExpect(jsonPath("$.data[0].weight").value("3200"));
        mockMvc.perform(get("/calendar/get/drug").param("cycleNumber", "A" + s))
                .andExpect(jsonPath("$.data[0].drugName").value("果纳芬"));
        // Exactly one record is expected for T, the one created by this test.
        mockMvc.perform(get("/calendar/get/fetembrec").param("cycleNumber", "T" + s))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].freezeCode").value("F" + s));
    }
}
