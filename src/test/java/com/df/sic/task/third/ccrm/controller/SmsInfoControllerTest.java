/*
 * Tests the SMS endpoints end to end. A POST to /sms/send stores one sms_info row per mobile. The
 * test then polls the row's rsflag until the asynchronous send reaches the value expected, and
 * reads the gateway's received text over HTTP to confirm delivery. Other tests cover paging,
 * resend after an update, and a delete that succeeds once. One test inserts a failed row by SQL
 * and runs the retry job directly. In these tests rsflag "0" means not yet sent, "1" means
 * delivered and "2" means refused.
 */
package com.df.sic.task.third.ccrm.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.df.sic.common.exception.ApiException;
import com.df.sic.task.third.ccrm.Await;
import com.df.sic.task.third.ccrm.MockMvcTest;
import com.df.sic.task.third.ccrm.task.SmsInfoTask;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StreamUtils;

/**
 * 短信: /sms/send -> sms_info -> dfsic.smsQueue -> H100019 网关(SOAP, 替身) -> 发送结果; 查询、修改重发、删除、失败重发
 */
@SpringBootTest
class SmsInfoControllerTest extends MockMvcTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * The retry task bean, called by hand so the test does not wait for its schedule.
     */
    @Autowired
    private SmsInfoTask smsInfoTask;

    @Test
    void sendMakesOneRowPerMobileThatReachesTheGatewayAndIsMarkedSent() throws Exception {
        // Two mobiles in one request share a send code. The empty smsExtInfoDTO makes the service
        // write extension rows too.
        String sendCode = send("[\"13800000001\",\"13800000002\"]", "复诊提醒" + System.nanoTime(), null, ",\"smsExtInfoDTO\":{}");
        // Each mobile has its own row, so each is awaited separately.
        awaitRsflag("1", sendCode, "13800000001");
        awaitRsflag("1", sendCode, "13800000002");
        // The gateway records each message as "mobile|content". The content carries a nanoTime
        // suffix, so this prefix check still passes.
        assertTrue(gatewayReceived("13800000001|复诊提醒"));
        // 扩展信息每个号码一行
        assertEquals(2, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM sms_ext_info e JOIN sms_info s ON s.id = e.sms_info_id WHERE s.send_code = ?",
                Integer.class, sendCode));
    }

    @Test
    void delayedSendWaitsForItsTime() throws Exception {
        // rstime is three seconds ahead, so the message must stay unsent until then.
        String sendCode = send("[\"13800000004\"]", "移植通知", new Date(System.currentTimeMillis() + 3000));
        // After one second the send time is still about two seconds away, so rsflag must still be
        // "0".
        Thread.sleep(1000);
        assertEquals("0", rsflag(sendCode, "13800000004"));
        awaitRsflag("1", sendCode, "13800000004");
    }

    @Test
    void sendWithoutMobileIsRefused() {
        // An empty mobiles list makes the controller throw. MockMvc passes that up wrapped, so the
        // cause is checked rather than an HTTP status.
        Exception e = assertThrows(Exception.class, () -> mockMvc.perform(post("/sms/send").contentType(MediaType.APPLICATION_JSON)
                .content("{\"smsType\":\"0\",\"mobiles\":[],\"content\":\"无号码\"}")));
        assertInstanceOf(ApiException.class, e.getCause());
    }

    @Test
    void queryPagesTheMessagesOfASendCode() throws Exception {
        String sendCode = send("[\"13800000005\",\"13800000006\",\"13800000007\"]", "分页", null);
        // Pages start at 1. Three rows with size 2 give 2 on page 1 and 1 on page 2.
        mockMvc.perform(get("/sms/query").param("sendCode", sendCode).param("page", "1").param("size", "2"))
                .andExpect(jsonPath("$.data.length()").value(2));
        mockMvc.perform(get("/sms/query").param("sendCode", sendCode).param("page", "2").param("size", "2"))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].sendCode").value(sendCode));
    }

    @Test
    void updateOfARefusedMessageResendsIt() throws Exception {
        // The gateway refuses the malformed number "123", so the row ends with rsflag "2".
        String sendCode = send("[\"123\"]", "号码有误", null);
        awaitRsflag("2", sendCode, "123");
        String smsCode = jdbcTemplate.queryForObject("SELECT sms_code FROM sms_info WHERE send_code = ?", String.class, sendCode);
        // The update targets the single row by sms_code and replaces its mobile and content. The
        // reply's data must be true.
        mockMvc.perform(post("/sms/update/" + smsCode).contentType(MediaType.APPLICATION_JSON)
                .content("{\"smsType\":\"0\",\"mobile\":\"13800000008\",\"content\":\"号码已改正\"}"))
                .andExpect(jsonPath("$.data").value(true));
        // The same row, still under the old send code, now has the corrected mobile and gets sent.
        awaitRsflag("1", sendCode, "13800000008");
        assertTrue(gatewayReceived("13800000008|号码已改正"));
    }

    @Test
    void deleteRemovesOnlyAnUnsentMessage() throws Exception {
        // The send time is an hour ahead, so the message is still unsent when the delete runs.
        String sendCode = send("[\"13800000009\"]", "一小时后发送", new Date(System.currentTimeMillis() + 3600_000));
        String smsCode = jdbcTemplate.queryForObject("SELECT sms_code FROM sms_info WHERE send_code = ?", String.class, sendCode);
        mockMvc.perform(delete("/sms/delete/" + smsCode)).andExpect(jsonPath("$.code").value(200));
        // The delete removed the row itself and did not just mark it.
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM sms_info WHERE send_code = ?", Integer.class, sendCode));
        // Deleting the same sms_code again returns code 500 because the row is gone.
        mockMvc.perform(delete("/sms/delete/" + smsCode)).andExpect(jsonPath("$.code").value(500));
    }

    @Test
    void failedMessageIsResentByTheRetryTask() throws Exception {
        String sendCode = "R" + System.nanoTime();
        // Inserts a row that failed once (rsflag '2', error_times 1) whose send time has already
        // passed. The generated value is used for both sms_code and send_code.
        jdbcTemplate.update("INSERT INTO sms_info (send_type, content, rsflag, mobile, sms_type, send_priority, sms_code, send_code, rstime, "
                + "error_times, create_time) VALUES ('0', '重发', '2', '13800000010', '0', 0, ?, ?, NOW(), 1, NOW())", sendCode, sendCode);
        smsInfoTask.executeErrorSms();
        awaitRsflag("1", sendCode, "13800000010");
    }

    /**
     * Sends with no extra fields.
     */
    private String send(String mobiles, String content, Date rstime) throws Exception {
        return send(mobiles, content, rstime, "");
    }

    /** @param more 请求的其他字段 (以逗号开头) */
    private String send(String mobiles, String content, Date rstime, String more) throws Exception {
        // The send code is chosen by the test and sent in the request. The reply's data must echo
        // it back.
        String sendCode = "S" + System.nanoTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // rstime is written in GMT+8, so the wall-clock time sent does not depend on the JVM's
        // default zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Body fields are joined without escaping. more must start with a comma, or be empty, to
        // keep the JSON valid.
        mockMvc.perform(post("/sms/send").contentType(MediaType.APPLICATION_JSON)
                .content("{\"smsType\":\"0\",\"sendCode\":\"" + sendCode + "\",\"mobiles\":" + mobiles + ",\"content\":\"" + content + "\""
                        + (rstime == null ? "" : ",\"rstime\":\"" + format.format(rstime) + "\"") + more + "}"))
                .andExpect(jsonPath("$.data").value(sendCode));
        return sendCode;
    }

    private String rsflag(String sendCode, String mobile) {
        // Needs exactly one row for the send code and mobile pair, or queryForObject throws.
        return jdbcTemplate.queryForObject("SELECT rsflag FROM sms_info WHERE send_code = ? AND mobile = ?", String.class, sendCode, mobile);
    }

    private void awaitRsflag(String expected, String sendCode, String mobile) throws InterruptedException {
        // Await.until gets the rsflag query and expected::equals as its stop test. Its returned
        // value is then asserted, so a timeout shows the last flag seen.
        assertEquals(expected, Await.until(() -> rsflag(sendCode, mobile), expected::equals));
    }

    private boolean gatewayReceived(String line) throws Exception {
        // Reads the whole text served at the gateway address on each call and searches it for one
        // line.
        return StreamUtils.copyToString(new URL("http://127.0.0.1:18090/stub/sms").openStream(), StandardCharsets.UTF_8).contains(line);
    }
}
