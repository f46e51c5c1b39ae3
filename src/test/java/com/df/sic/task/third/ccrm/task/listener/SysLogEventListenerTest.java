package com.df.sic.task.third.ccrm.task.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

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

/**
 * 审计: @SysLog 方法 (成功或异常) 经 SysLogEvent 写入 sys_log (DbCleanJob 的清理见 QuartzJobsTest)
 */
@SpringBootTest
class SysLogEventListenerTest {

    @Autowired
    private WebApplicationContext webApplicationContext;
    @Autowired
    private JdbcTemplate jdbcTemplate;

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
