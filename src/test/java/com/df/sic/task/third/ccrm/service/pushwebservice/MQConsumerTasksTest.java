/*
 * Drives the IBM MQ consumer tasks without a real queue manager. Each test puts a Mockito queue
 * manager into the static queueManager field of the hospital's MQUtil, stubs accessQueue to return
 * a mock queue, and runs the task's static doJob once. The mock queue delivers one message and
 * then throws 2033, so each call ends after one round. The tests then check the call order on the
 * manager and queue and the data_receive rows. Business tables are filled asynchronously, so they
 * are polled through Await.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.mockito.InOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import com.df.sic.task.third.ccrm.Await;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100001.MQConsumer;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100001.MQUtil;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100001.PatientRegistrationInfoTask;
import com.df.sic.task.third.ccrm.service.pushwebservice.H1000162.PatientLisReportInfoTask;
import com.df.sic.task.third.ccrm.service.pushwebservice.H1000162.PatientPacsReportInfoTask;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.CMQC;

import cn.hutool.core.util.HexUtil;

/**
 * IBM MQ 消费任务 (H100001 挂号 BS001, H1000162 检验 BS319): 队列交来的消息 -> 提交 -> data_receive -> sivf 数据队列 -> 数据处理器入库.
 * 队列管理器 (IBM MQI 客户端协议) 在本机无法获得: 由 Mockito 替身交出一条消息, 随后以 2033 (无消息) 结束这一轮消费
 */
@SpringBootTest
@TestMethodOrder(MethodOrderer.MethodName.class) // h100001 的测试启动的消费任务此后一直在轮询共用的队列管理器: 放在最后运行
class MQConsumerTasksTest {

    /**
     * Reads data_receive and the business tables to confirm what each consumed message produced.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void aQueuedMessageIsCommittedStoredQueuedAndSavedByType() throws Exception {
        String patientId = "MQP" + System.nanoTime();
        String registration = "{\"patientId\":\"" + patientId + "\",\"patientName\":\"王芳\",\"visitNumber\":\"V" + patientId
                + "\",\"medicalCardNumber\":\"MC" + patientId + "\"}";
        // Copying into 24 bytes pads or cuts the id to the MQ message-id length; the hex of
        // exactly these bytes is expected in data_receive.message_id.
        byte[] messageId = Arrays.copyOf(patientId.getBytes(StandardCharsets.UTF_8), 24);
        MQQueue registrationQueue = queueHolding(registration, messageId);
        MQQueueManager h100001 = connected();
        // The stub answers only this queue name with this open-options value; a call with any
        // other arguments gets null from the mock.
        when(h100001.accessQueue("OUT.S063.BS001.LQ", 8209)).thenReturn(registrationQueue);
        // Assigning the static field makes doJob use the mock instead of connecting; the MQUtil of
        // each hospital package has its own field.
        MQUtil.queueManager = h100001;

        PatientRegistrationInfoTask.doJob();

        // The commit for the delivered message must come before the backout, and the queue must be
        // closed last.
        InOrder order = inOrder(h100001, registrationQueue);
        order.verify(h100001).commit();
        order.verify(h100001).backout();
        order.verify(registrationQueue).close();
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "SELECT type, hospital_code, message_id FROM data_receive WHERE response_content = ? ORDER BY type", registration);
        // One registration message yields two rows with the same content; ORDER BY type puts
        // HIS_BASE at index 0 and HIS_REGISTER at index 1.
        assertEquals(2, rows.size());
        assertEquals(Arrays.asList("HIS_BASE", "HIS_REGISTER"), Arrays.asList(rows.get(0).get("type"), rows.get(1).get("type")));
        assertEquals("100001", rows.get(0).get("hospital_code"));
        assertEquals(HexUtil.encodeHexStr(messageId), rows.get(0).get("message_id"));
        // The patient row is written asynchronously after queueing, so await polls until the count
        // is nonzero.
        assertEquals(1, await("SELECT COUNT(*) FROM patients_basic_info WHERE patient_id = ? AND patient_name = '王芳'", patientId));

        String reportId = "MQR" + System.nanoTime();
        String lis = "[{\"inspectionReportId\":\"" + reportId + "\",\"inspectionReportTitle\":\"性激素六项\",\"inspectionReportTime\":\"2026-03-01 08:00:00\","
                + "\"patientId\":\"" + patientId + "\",\"testingItemCode\":\"E2\",\"testingItemName\":\"雌二醇\",\"testingItemValue\":\"182\"}]";
        MQQueue lisQueue = queueHolding(lis, new byte[24]);
        MQQueueManager h1000162 = connected();
        when(h1000162.accessQueue("OUT.S076.BS319.LQ", 8209)).thenReturn(lisQueue);
        com.df.sic.task.third.ccrm.service.pushwebservice.H1000162.MQUtil.queueManager = h1000162;

        PatientLisReportInfoTask.doJob();

        verify(h1000162).commit();
        // queryForMap keeps the column order of the SELECT, so the values read as type and then
        // hospital_code.
        assertEquals(Arrays.asList("LIS", "1000162"), Arrays.asList(jdbcTemplate.queryForMap(
                "SELECT type, hospital_code FROM data_receive WHERE response_content = ?", lis).values().toArray()));
        assertEquals(1, await("SELECT COUNT(*) FROM lis_report WHERE inspection_report_id = ? AND patient_id = ?", reportId, patientId));
    }

    @Test
    void aBrokenConnectionIsDisconnectedAndTheNextRoundRunsOnTheNewOne() throws Exception {
        MQQueue brokenQueue = mock(MQQueue.class);
        // Every get on this queue fails with a broken connection, so the round ends in the task's
        // error handling.
        doThrow(new MQException(CMQC.MQCC_FAILED, CMQC.MQRC_CONNECTION_BROKEN, brokenQueue))
                .when(brokenQueue).get(any(MQMessage.class), any(MQGetMessageOptions.class));
        MQQueueManager broken = connected();
        when(broken.accessQueue("OUT.S076.BS320.LQ", 8209)).thenReturn(brokenQueue);
        com.df.sic.task.third.ccrm.service.pushwebservice.H1000162.MQUtil.queueManager = broken;

        PatientPacsReportInfoTask.doJob();

        // A broken connection must make the task disconnect the manager it was using.
        verify(broken).disconnect();
        // 下一轮: 在重新连上的队列管理器 (此处为替身) 上取消息并提交
        String pacs = "[{\"inspectionReportId\":\"MQB" + System.nanoTime() + "\"}]";
        MQQueue queue = queueHolding(pacs, new byte[24]);
        MQQueueManager reconnected = connected();
        when(reconnected.accessQueue("OUT.S076.BS320.LQ", 8209)).thenReturn(queue);
        // Swapping the static field acts as the reconnection; the second doJob must pick up this
        // new manager.
        com.df.sic.task.third.ccrm.service.pushwebservice.H1000162.MQUtil.queueManager = reconnected;

        PatientPacsReportInfoTask.doJob();

        verify(reconnected).commit();
    }

    @Test
    void h100001StartsAConsumerForEachOfItsQueues() throws Exception {
        MQQueueManager h100001 = connected();
        MQUtil.queueManager = h100001;
        // The consumer is built with new rather than injected, so the two fields Spring would set
        // are filled by reflection.
        MQConsumer consumer = new MQConsumer();
        ReflectionTestUtils.setField(consumer, "hospitalCode", "100001");
        ReflectionTestUtils.setField(consumer, "requestAddress", "127.0.0.1");

        // 已连上的队列管理器 (此处为替身) 不再重连, 各消费任务打开自己的队列
        consumer.run();

        for (String queue : new String[]{"OUT.S063.BS001.LQ", "OUT.S063.BS002.LQ", "OUT.S063.BS006.LQ"}) {
            // The consumers open their queues on other threads, so each verify waits up to ten
            // seconds for the call.
            verify(h100001, timeout(10000)).accessQueue(queue, 8209);
        }
        // 检查申请单的 MQ 方式已取消 (PrescribeCheckInfoTask 不启动)
        verify(h100001, after(1000).never()).accessQueue("OUT.S161.BS002.LQ", 8209);
        // 任务此后各轮重连队列管理器, 连不上时记下异常后等待下一轮
        MQUtil.queueManager = null;
    }

    private static MQQueueManager connected() {
        MQQueueManager manager = mock(MQQueueManager.class);
        when(manager.isConnected()).thenReturn(true);
        return manager;
    }

    /** 第一次 GET 交出消息 (UTF-8, 读位置在开头), 再次 GET 时 2033 无消息 */
    private static MQQueue queueHolding(String text, byte[] messageId) throws Exception {
        MQQueue queue = mock(MQQueue.class);
        doAnswer(invocation -> {
            MQMessage message = invocation.getArgument(0);
            message.characterSet = 1208; // UTF-8, 同 MQUtil 的 CCSID
            message.messageId = messageId;
            message.writeString(text);
            message.seek(0);
            return null;
        }).doAnswer(invocation -> {
            throw new MQException(CMQC.MQCC_FAILED, CMQC.MQRC_NO_MSG_AVAILABLE, queue);
        }).when(queue).get(any(MQMessage.class), any(MQGetMessageOptions.class));
        return queue;
    }

    private int await(String sql, Object... args) throws InterruptedException {
        // Hands Await.until the count query and the test count != 0; the int returned is that
        // nonzero count.
        return Await.until(() -> jdbcTemplate.queryForObject(sql, Integer.class, args), count -> count != 0);
    }
}
