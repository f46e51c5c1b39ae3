/*
 * Tests SMS send-state rules on sms_info rows that each test inserts itself.
 * SmsInfoService.tryProcess claims a row, and three gateway processors take a SmsQueueMessageDTO,
 * send it through a stub gateway and write rsflag, error_times and error_result back. The message
 * helper copies the row's id and sms_code into the DTO, and every outcome is read back from the
 * database with JdbcTemplate.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.sms.SmsInfo;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100013.H100013SmsMsgProcesser;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H1000132.H1000132SmsMsgProcesser;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100019.H100019SmsMsgProcesser;
import com.df.sic.task.third.ccrm.service.SmsInfoService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 短信发送规则: 状态 未发送(0) -> 处理中(3) -> 已发送(1)/发送失败(2), 失败计数, 失败 4 次后不再重发;
 * 网关拒收记为失败; 各种网关传输方式 (SOAP: H100019, HTTP 批量: H100013, 数据库: H1000132) 经替身网关
 */
@SpringBootTest
class SmsSendRulesTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private SmsInfoService smsInfoService;
    @Autowired
    private H100019SmsMsgProcesser soapProcesser;
    @Autowired
    private H100013SmsMsgProcesser batchHttpProcesser;
    @Autowired
    private H1000132SmsMsgProcesser dbProcesser;

    @Test
    void onlyUnsentOrFailedMessagesAreTakenForProcessing() {
        // Starts with rsflag 0 and no errors.
        long id = insert("13800000021", "0", 0);
        // Claiming moves the row to 3; a second claim fails while it is 3. After a manual move to
        // 2 it can be claimed again, and at 1 it cannot.
        assertTrue(smsInfoService.tryProcess(id));
        assertEquals("3", rsflag(id));
        assertFalse(smsInfoService.tryProcess(id));
        jdbcTemplate.update("UPDATE sms_info SET rsflag = '2' WHERE id = ?", id);
        assertTrue(smsInfoService.tryProcess(id));
        jdbcTemplate.update("UPDATE sms_info SET rsflag = '1' WHERE id = ?", id);
        assertFalse(smsInfoService.tryProcess(id));
    }

    @Test
    void gatewayRefusalIsCountedAsFailureAndGivenUpAfterFourTimes() {
        // The test expects a send to this number to be refused by the stub gateway.
        long id = insert("10086", "0", 0);
        soapProcesser.process(message(id, "10086"));
        assertEquals("2", rsflag(id));
        assertEquals(1, errorTimes(id));
        // Jumps the count to 3 so that the next failure reaches 4 without three more sends.
        jdbcTemplate.update("UPDATE sms_info SET error_times = 3 WHERE id = ?", id);
        // At three failures the row is still listed for resending; at four it is not.
        assertTrue(smsInfoService.selectErrorSmsList().stream().anyMatch(s -> s.getId() == id));
        soapProcesser.process(message(id, "10086"));
        assertEquals(4, errorTimes(id));
        assertFalse(smsInfoService.selectErrorSmsList().stream().map(SmsInfo::getId).anyMatch(i -> i == id));
    }

    @Test
    void batchHttpGatewayMarksEachMobileByItsOwnResult() {
        long good = insert("13800000022", "0", 0);
        // A seven-digit number, which the assertions expect the stub gateway to reject.
        long bad = insert("1380000", "0", 0);
        Map<String, Long> mobiles = new HashMap<>();
        mobiles.put("13800000022", good);
        mobiles.put("1380000", bad);
        // No id or mobile on the message; the recipients come from mobilesMap, which maps each
        // mobile to its row id.
        SmsQueueMessageDTO msg = message(null, null);
        msg.setMobilesMap(mobiles);
        batchHttpProcesser.process(msg);
        assertEquals("1", rsflag(good));
        assertEquals("2", rsflag(bad));
        // The rejected row keeps the gateway's result code in error_result.
        assertEquals("10", jdbcTemplate.queryForObject("SELECT error_result FROM sms_info WHERE id = ?", String.class, bad));
    }

    @Test
    void databaseGatewayWritesTheMessageIntoTheHospitalTable() {
        long id = insert("13800000023", "0", 0);
        SmsQueueMessageDTO msg = message(id, "13800000023");
        dbProcesser.process(msg);
        assertEquals("1", rsflag(id));
        // The outbox row is found by the DTO's sms code, which message copied from sms_info.
        assertEquals("13800000023", jdbcTemplate.queryForObject("SELECT DESTADDR FROM his.sms_outbox WHERE SISMSID = ?", String.class,
                msg.getSmsCode()));
    }

    private long insert(String mobile, String rsflag, int errorTimes) {
        // The nanoTime code is stored as both sms_code and send_code and is then used to look up
        // the generated id.
        String code = "T" + System.nanoTime();
        jdbcTemplate.update("INSERT INTO sms_info (send_type, content, rsflag, mobile, sms_type, send_priority, sms_code, send_code, rstime, "
                + "error_times, create_time) VALUES ('0', ?, ?, ?, '0', 0, ?, ?, NOW(), ?, NOW())", "规则" + code, rsflag, mobile, code, code, errorTimes);
        return jdbcTemplate.queryForObject("SELECT id FROM sms_info WHERE sms_code = ?", Long.class, code);
    }

    private SmsQueueMessageDTO message(Long id, String mobile) {
        SmsQueueMessageDTO msg = new SmsQueueMessageDTO();
        msg.setDbId(id == null ? null : id.toString());
        msg.setMobile(mobile);
        msg.setContent("规则" + System.nanoTime());
        msg.setSmsCode(id == null ? "B" + System.nanoTime()
                : jdbcTemplate.queryForObject("SELECT sms_code FROM sms_info WHERE id = ?", String.class, id));
        msg.setSmsType("0");
        msg.setSendPriority(0);
        // The send time is set one second in the past.
        msg.setRstime(new Date(System.currentTimeMillis() - 1000));
        return msg;
    }

    private String rsflag(long id) {
        return jdbcTemplate.queryForObject("SELECT rsflag FROM sms_info WHERE id = ?", String.class, id);
    }

    private int errorTimes(long id) {
        return jdbcTemplate.queryForObject("SELECT error_times FROM sms_info WHERE id = ?", Integer.class, id);
    }
}
