/*
 * Tests the IVF-ET trial record endpoints by putting cycle, summary and semen-report rows into the
 * CCRM and CCRM LIS source databases, with every key built from one nanoTime suffix. The same
 * female card is then queried through the v3 path and the v2 path, and both must return the same
 * JSON fields. A second test covers an unknown card and a missing card parameter.
 */
package com.df.sic.task.third.ccrm.service.v3;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * IVF-ET 试验记录: CCRM 周期病历摘要 + 周期汇总 + CCRM LIS 精液报告, 经 v3 与 v2 两个入口
 */
@SpringBootTest
class TrialRecordTest extends MockMvcTest {

    @Autowired
    @Qualifier("ccrmdbDataSource")
    private DataSource ccrmDataSource;

    @Autowired
    @Qualifier("ccrmlisdbDataSource")
    private DataSource ccrmlisDataSource;

    @Test
    void trialRecordCombinesTheLatestCycleThePreviousIvfAndTheMaleSemenReport() throws Exception {
        // The modulo keeps the suffix at 8 digits or fewer, so each REGCOD is a 6-digit year-month
        // prefix followed by at most 8 digits.
        String suffix = String.valueOf(System.nanoTime() % 100000000L);
        String femaleCard = "TRF" + suffix;
        String maleCard = "TRM" + suffix;
        // Only the latest cycle uses the current year-month; its CYCEMR values are the ones
        // expected in the top-level fields such as lastMenstrualPeriod and hcgdate.
        String latest = YearMonth.now().format(DateTimeFormatter.ofPattern("yyyyMM")) + suffix;
        String previous = "202601" + suffix;
        JdbcTemplate ccrm = new JdbcTemplate(ccrmDataSource);
        String iui = "202509" + suffix;
        // One REGINF row per cycle gives each cycle the same female and male names.
        ccrm.update("INSERT INTO REGINF (REGCOD, WOMNAM, MANNAM) VALUES (?, '李四', '王五'), (?, '李四', '王五'), (?, '李四', '王五')",
                latest, previous, iui);
        // HCG 日在末次月经前 13 天 (60 天内, 属本周期)
        ccrm.update("INSERT INTO CYCEMR (REGCOD, MEDCAR, MANCAR, LMPDAT, MALNAM, INFTYP, INFYEA, GRAVID, PARITY, INSWAY, INJDAT) "
                + "VALUES (?, ?, ?, '2026-11-20', '王五', '原发不孕', 3.0, 1, '0', 'IVF', '2026-11-07')", latest, femaleCard, maleCard);
        // This IUI cycle is expected as the single entry in iuis, so iuiCount is 1.
        ccrm.update("INSERT INTO CYCEMR (REGCOD, MEDCAR, MANCAR, LMPDAT, MALNAM, INSWAY) VALUES (?, ?, ?, '2025-09-01', '王五', 'IUI')",
                iui, femaleCard, maleCard);
        // The earlier ICSI cycle and its CYCSUM row share a REGCOD; OOCNUM 12 and PN2NUM 8 are
        // expected as eggRetrievalCount and twoPnCount of the single IVF entry.
        ccrm.update("INSERT INTO CYCEMR (REGCOD, MEDCAR, MANCAR, LMPDAT, MALNAM, INSWAY, OPUDAT, OPUTIM) "
                + "VALUES (?, ?, ?, '2026-01-05', '王五', 'ICSI', '2026-01-20', '09:00')", previous, femaleCard, maleCard);
        ccrm.update("INSERT INTO CYCSUM (REGCOD, MEDCAR, LMPDAT, INSWAY2, OOCNUM, PN2NUM, MIINUM, ETNUM, ETEVAL) "
                + "VALUES (?, ?, '2026-01-05', 'ICSI', 12, 8, 10, 2, '4AA')", previous, femaleCard);
        String testNo = "TRT" + suffix;
        // The report is linked to the male card through PATOPCODE and dated one month back, in a
        // format with milliseconds.
        new JdbcTemplate(ccrmlisDataSource).update("INSERT INTO CHKLSTDATA (TESTNO, TESTNAME, PATOPCODE, REPORTTIME) VALUES (?, '精液常规', ?, ?)",
                testNo, maleCard, LocalDateTime.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")));
        // The concentration of 35.2 in the response comes from this item of the semen report.
        new JdbcTemplate(ccrmlisDataSource).update("INSERT INTO CHKITMDATA (TESTNO, SEQUNNO, ITEMFNAME, TESTRESULT) VALUES (?, '1', '精子密度（百万/ml）', '35.2')",
                testNo);

        // Both paths must give identical field values for the same card.
        for (String path : new String[]{"/v3/get/trialRecord/ivf-et", "/v2/trialRecord/ivf-et"}) {
            mockMvc.perform(get(path).param("medicalCardNumber", femaleCard))
                    .andExpect(status().isOk())
                    .andExpect(jsonPath("$.data.femaleName").value("李四"))
                    .andExpect(jsonPath("$.data.maleName").value("王五"))
                    .andExpect(jsonPath("$.data.lastMenstrualPeriod").value("2026-11-20"))
                    .andExpect(jsonPath("$.data.infertilityType").value("原发"))
                    .andExpect(jsonPath("$.data.hcgdate").value("2026-11-07"))
                    .andExpect(jsonPath("$.data.iuiCount").value(1))
                    .andExpect(jsonPath("$.data.iuis[0].fertilizationMethod").value("IUI"))
                    .andExpect(jsonPath("$.data.ivfCount").value(1))
                    .andExpect(jsonPath("$.data.ivfs[0].eggRetrievalDate").value("2026-01-20"))
                    .andExpect(jsonPath("$.data.ivfs[0].eggRetrievalCount").value(12))
                    .andExpect(jsonPath("$.data.ivfs[0].twoPnCount").value(8))
                    .andExpect(jsonPath("$.data.ivfs[0].fertilizationMethod").value("ICSI"))
                    .andExpect(jsonPath("$.data.concentration").value("35.2"));
        }
    }

    @Test
    void unknownCardHasNoRecordAndTheCardIsRequired() throws Exception {
        // An unknown card still returns HTTP 200 with code 200, and no data node at all.
        mockMvc.perform(get("/v3/get/trialRecord/ivf-et").param("medicalCardNumber", "NONE" + System.nanoTime()))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data").doesNotExist());
        // Without the medicalCardNumber parameter, the v2 path answers 400 Bad Request.
        mockMvc.perform(get("/v2/trialRecord/ivf-et")).andExpect(status().isBadRequest());
    }
}
