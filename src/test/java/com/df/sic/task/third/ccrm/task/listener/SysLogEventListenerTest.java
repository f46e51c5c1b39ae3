package com.df.sic.task.third.ccrm.task.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import org.springframework.web.util.NestedServletException;

import com.df.sic.task.third.ccrm.Await;
import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * 审计: @SysLog 方法 (成功或异常) 经 SysLogEvent 写入 sys_log (DbCleanJob 的清理见 QuartzJobsTest)
 */
@SpringBootTest
class SysLogEventListenerTest extends MockMvcTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void sysLogMethodsLeaveARowWithTheirOutcome() throws Exception {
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
        List<Map<String, Object>> rows = Await.until(() -> jdbcTemplate.queryForList("SELECT * FROM sys_log WHERE params LIKE ?",
                "%" + paramValue + "%"), found -> !found.isEmpty());
        assertFalse(rows.isEmpty(), "sys_log 中没有参数为 " + paramValue + " 的记录");
        return rows.get(0);
    }
}
