package com.df.sic.task.third.ccrm.task.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.util.NestedServletException;

import com.df.sic.task.third.ccrm.domain.dao.dfsic.SysLogMapper;

/**
 * 审计: @SysLog 方法 (成功或异常) 经 SysLogEvent 写入 sys_log; DbCleanJob 按 operate_time 清理
 */
@SpringBootTest
class SysLogEventListenerTest {

    @Autowired
    private WebApplicationContext webApplicationContext;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private SysLogMapper sysLogMapper;

    @Test
    void sysLogMethodsLeaveARowWithTheirOutcome() throws Exception {
        MockMvc mockMvc = MockMvcBuilders.webAppContextSetup(webApplicationContext).build();
        String unknownUser = "X" + System.nanoTime();
        mockMvc.perform(get("/cert/auth/getCaUserInfoByJobNum").param("jobNumber", "D1001").param("userId", unknownUser));
        String unknownIdCard = "ID" + System.nanoTime();
        assertThrows(NestedServletException.class,
                () -> mockMvc.perform(get("/cert/auth/getCaUserIdByIdCardNumber").param("idCardNumber", unknownIdCard)));

        Map<String, Object> ok = awaitLog(unknownUser);
        assertEquals("CA通过唯一标识获取CA用户信息", ok.get("title"));
        assertEquals("/cert/auth/getCaUserInfoByJobNum", ok.get("request_uri"));
        assertEquals("com.df.sic.task.third.ccrm.controller.CaController.getCaUserInfoByJobNum", ok.get("method"));
        assertNull(ok.get("exception"));
        Map<String, Object> failed = awaitLog(unknownIdCard);
        assertTrue(String.valueOf(failed.get("exception")).contains("用户不存在"), String.valueOf(failed.get("exception")));
    }

    @Test
    void cleanupDeletesOnlyRowsOlderThanTheCutoff() {
        String title = "T" + System.nanoTime();
        LocalDateTime now = LocalDateTime.now();
        jdbcTemplate.update("INSERT INTO sys_log (title, operate_time) VALUES (?, ?), (?, ?)", title + "-old", now.minusDays(8), title + "-new",
                now.minusDays(6));

        assertTrue(sysLogMapper.deleteByLessThanOperateTime(now.minusWeeks(1)) >= 1);

        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM sys_log WHERE title = ?", Integer.class, title + "-old"));
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM sys_log WHERE title = ?", Integer.class, title + "-new"));
    }

    /** 监听器异步写入 */
    private Map<String, Object> awaitLog(String paramValue) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            List<Map<String, Object>> rows = jdbcTemplate.queryForList("SELECT * FROM sys_log WHERE params LIKE ?", "%" + paramValue + "%");
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("sys_log 中没有参数为 " + paramValue + " 的记录");
    }
}
