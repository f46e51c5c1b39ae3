package com.df.sic.task.third.ccrm.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jms.core.JmsMessagingTemplate;
import org.springframework.util.StreamUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.Await;
import com.df.sic.task.third.ccrm.MockMvcTest;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.ScheduleTaskMapper;
import com.df.sic.task.third.ccrm.domain.entity.ScheduleTask;

/**
 * Quartz 任务: 经 /scheduleTask 加入 (isStartNow=0 时立即执行一次)、改 cron、删除, 启动时按 schedule_task 加载; 各任务执行一次后的结果
 */
@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class QuartzJobsTest extends MockMvcTest {

    /**
     * Package prefix joined to the simple names passed to add(). "H100065.UpdateReportTimeJob"
     * therefore points into a subpackage.
     */
    private static final String JOBS = "com.df.sic.task.third.ccrm.config.quartz.job.";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private Scheduler scheduler;

    @Autowired
    private ScheduleTaskMapper scheduleTaskMapper;

    @Autowired
    private QuartzTask quartzTask;

    @Autowired
    private JmsMessagingTemplate jmsMessagingTemplate;

    @Value("${hospital.face.verification.url}")
    private String faceVerificationUrl;

    /**
     * JUnit makes a new instance per test, so each test gets its own n. All its job names and rows
     * end with n.
     */
    private final String n = String.valueOf(System.nanoTime());

    @AfterEach
    void removeTasks() throws Exception {
        // Cleanup goes through the endpoint so the Quartz job is removed along with the row. The
        // LIKE matches names ending in this test's n only.
        for (Integer id : jdbcTemplate.queryForList("SELECT id FROM schedule_task WHERE job_name LIKE ?", Integer.class, "%" + n)) {
            mockMvc.perform(delete("/scheduleTask/" + id));
        }
    }

    @Test
    void tasksAreAddedRescheduledAndDeletedWithTheirJobs() throws Exception {
        // With isStartNow "1" the job is only scheduled, not run at once.
        add("DbCleanJob", "1");
        Integer id = jdbcTemplate.queryForObject("SELECT id FROM schedule_task WHERE job_name = ?", Integer.class, "DbCleanJob-" + n);
        // Tasks added through the endpoint land in group "DEFAULT_GOUP", spelled as here.
        TriggerKey trigger = new TriggerKey("DbCleanJob-" + n, "DEFAULT_GOUP");
        // The cron fires only in 2099. Jobs in these tests run only through isStartNow "0".
        assertEquals("0 0 3 1 1 ? 2099", ((CronTrigger) scheduler.getTrigger(trigger)).getCronExpression());

        mockMvc.perform(put("/scheduleTask").contentType(MediaType.APPLICATION_JSON).content("{\"id\":" + id + ",\"cronExpression\":\"0 15 4 * * ?\"}"))
                .andExpect(jsonPath("$.data").value(true));
        assertEquals("0 15 4 * * ?", ((CronTrigger) scheduler.getTrigger(trigger)).getCronExpression());
        assertEquals("0 15 4 * * ?", jdbcTemplate.queryForObject("SELECT cron_expression FROM schedule_task WHERE id = ?", String.class, id));
        // A job class that cannot be loaded gives code 500 instead of data true.
        mockMvc.perform(post("/scheduleTask").contentType(MediaType.APPLICATION_JSON)
                .content("{\"jobName\":\"X" + n + "\",\"jobClass\":\"no.such.Job\",\"cronExpression\":\"0 0 3 * * ?\"}")).andExpect(jsonPath("$.code").value(500));

        mockMvc.perform(delete("/scheduleTask/" + id)).andExpect(jsonPath("$.data").value(true));
        assertFalse(scheduler.checkExists(new JobKey("DbCleanJob-" + n, "DEFAULT_GOUP")));
        // Deleting removes the row as well as the Quartz job.
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM schedule_task WHERE id = ?", Integer.class, id));
    }

    @Test
    void atStartTasksOfEveryGroupAreScheduled() throws Exception {
        ScheduleTask task = new ScheduleTask();
        task.setJobName("DbCleanJob-" + n);
        task.setJobGroup("HOUSEKEEPING");
        task.setJobClass(JOBS + "DbCleanJob");
        task.setCronExpression("0 0 3 1 1 ? 2099");
        // The task is put straight into schedule_task, bypassing the endpoint. run(null) must then
        // schedule it in its own group, HOUSEKEEPING.
        task.setIsStartNow("1");
        scheduleTaskMapper.insert(task);

        quartzTask.run(null);

        assertTrue(scheduler.checkExists(new JobKey("DbCleanJob-" + n, "HOUSEKEEPING")));
    }

    @Test
    void dbCleanJobDeletesOldRowsOnly() throws Exception {
        // Each table gets one row past its limit and one fresh row. The limits are 2 months, 2
        // weeks and 8 against 6 days around one week.
        jdbcTemplate.update("INSERT INTO data_receive (id, type, status, create_time) VALUES (?, 'LIS', 1, NOW() - INTERVAL 2 MONTH), (?, 'LIS', 1, NOW())",
                "OLD" + n, "NEW" + n);
        jdbcTemplate.update("INSERT INTO patient_registration_info (visit_number, medical_card_number, appointment_time)"
                + " VALUES (?, ?, NOW() - INTERVAL 2 MONTH), (?, ?, NOW())", "OLD" + n, "K" + n, "NEW" + n, "K" + n);
        jdbcTemplate.update("INSERT INTO mq_msg_record (message_id, create_time) VALUES (?, NOW() - INTERVAL 2 WEEK), (?, NOW())", "OLD" + n, "NEW" + n);
        jdbcTemplate.update("INSERT INTO sys_log (title, operate_time) VALUES (?, NOW() - INTERVAL 8 DAY), (?, NOW() - INTERVAL 6 DAY)", "OLD" + n, "NEW" + n);

        add("DbCleanJob", "0");

        // Eight rows go in, and a total of 4 means one row per table is left.
        waitFor(() -> count("data_receive", "id") + count("patient_registration_info", "visit_number") + count("mq_msg_record", "message_id")
                + count("sys_log", "title") == 4);
        // This checks all of sys_log, not just this test's rows.
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM sys_log WHERE operate_time < NOW() - INTERVAL 1 WEEK", Integer.class));
    }

    @Test
    void medicineRepertoryJobReplacesTheStockWithTheHisStock() throws Exception {
        // Positional insert, so the values follow his.drug_stock's column order. The copied
        // quantity is read back as '35.00'.
        jdbcTemplate.update("INSERT INTO his.drug_stock VALUES (?, '8244', '黄体酮胶囊', '100mg', 35, '盒')", "Y" + n);

        add("MedicineRepertoryJob", "0");

        waitFor(() -> jdbcTemplate.queryForObject("SELECT COUNT(*) FROM medicine_repertory WHERE drug_code = ? AND quantity = '35.00'",
                Integer.class, "Y" + n) == 1);
    }

    @Test
    void getMedicalJobPublishesTodaysOrders() throws Exception {
        String today = LocalDate.now().toString();
        // Both the registration and the order are dated today, since the job publishes only
        // today's orders.
        jdbcTemplate.update("INSERT INTO patient_registration_info (visit_number, patient_id, credential_number, appointment_time) VALUES (?, ?, ?, ?)",
                "GH" + n, "P" + n, "ID" + n, today + " 08:00:00");
        jdbcTemplate.update("INSERT INTO his.his_medication_advice (prescription_number, drug_code, patient_id, credential_number, visit_number, order_time)"
                + " VALUES (?, 'Y1', ?, ?, ?, ?)", "CF" + n, "P" + n, "ID" + n, "GH" + n, today + " 08:10:00");

        add("GetMedicalJob", "0");

        // The published message is found by the credential number inside its data.
        waitFor(() -> jdbcTemplate.queryForObject("SELECT COUNT(*) FROM mq_msg_record WHERE mq_name = 'dfsic.medicationAdviceTopic' AND data LIKE ?",
                Integer.class, "%ID" + n + "%") == 1);
    }

    @Test
    void updateReportTimeJobSetsTheExaminationReportTimeAndMarksTheMessage() throws Exception {
        jdbcTemplate.update("INSERT INTO medical_examination (request_no, check_id) VALUES (?, 'J1')", "REQ" + n);
        // Status 0 marks the message as unhandled. The job must parse report_date out of the XML
        // for request_no REQ+n.
        jdbcTemplate.update("INSERT INTO data_receive (id, type, response_content, status, create_time) VALUES (?, 'LIS_REPORT_TIME', ?, 0, NOW() - INTERVAL 1 HOUR)",
                "RT" + n, "<reqxml><body><data><request_details><detail><request_no>REQ" + n
                        + "</request_no><report_date>2026-03-01 15:30:00</report_date></detail></request_details></data></body></reqxml>");

        add("H100065.UpdateReportTimeJob", "0");

        waitFor(() -> jdbcTemplate.queryForObject("SELECT status FROM data_receive WHERE id = ?", Integer.class, "RT" + n) == 1);
        assertEquals("2026-03-01 15:30:00", jdbcTemplate.queryForObject("SELECT DATE_FORMAT(report_time, '%Y-%m-%d %H:%i:%s') FROM medical_examination"
                + " WHERE request_no = ?", String.class, "REQ" + n));
    }

    @Test
    void activeMqJmxJobWarnsAboutQueuesWithABacklog(CapturedOutput output) throws Exception {
        // No consumer listens on this queue, so the message stays: 1 in, 0 out, backlog 1.
        jmsMessagingTemplate.convertAndSend("dfsic.backlog" + n, "waiting");

        add("ActiveMQJmxJob", "0");

        // (?s) lets .* cross line breaks in the captured log.
        waitFor(() -> output.getOut().matches("(?s).*队列名称:dfsic.backlog" + n + ",生产者数量:\\d+,消费者数量:0,入队:1,出队:0,积压消息数量:1.*"));
    }

    @Test
    void faceVerificationJobPostsTheDaysVerificationsInBatchesOfPushSize() throws Exception {
        String today = LocalDate.now().toString();
        // Three verifications are from today and one, FV4, is from an old day.
        jdbcTemplate.update("INSERT INTO face_verification (patient_name, credential_number, verificate_time, verificate_result) VALUES"
                + " ('甲', ?, ?, '1'), ('乙', ?, ?, '1'), ('丙', ?, ?, '1'), ('丁', ?, '2020-01-01 08:00:00', '1')",
                "FV1" + n, today + " 08:00:00", "FV2" + n, today + " 08:01:00", "FV3" + n, today + " 08:02:00", "FV4" + n);

        add("FaceVerificationJob", "0");

        // 测试设置 pushSize=2: 每批至多两条, 当天的三条都送达, 往日的没有
        List<List<String>> pushes = Await.until(this::facePushes, p -> p.stream().flatMap(List::stream).filter(v -> v.contains(n)).count() == 3);
        assertEquals(3, pushes.stream().flatMap(List::stream).filter(v -> v.contains(n)).count());
        assertTrue(pushes.stream().allMatch(batch -> batch.size() <= 2));
        assertFalse(pushes.stream().flatMap(List::stream).anyMatch(v -> v.contains("FV4" + n)));
    }

    /** 人脸验证接收替身收到的各批记录 (每条为 JSON 文本) */
    private List<List<String>> facePushes() {
        // The stub that stands in for the receiver lists what it got at /stub/face on the same
        // host.
        try (InputStream in = new URL(faceVerificationUrl.replace("/face/verification", "/stub/face")).openStream()) {
            return JSON.parseArray(StreamUtils.copyToString(in, StandardCharsets.UTF_8)).stream()
                    .map(batch -> ((JSONArray) batch).stream().map(JSON::toJSONString).collect(Collectors.toList())).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void add(String job, String isStartNow) throws Exception {
        mockMvc.perform(post("/scheduleTask").contentType(MediaType.APPLICATION_JSON).content("{\"jobName\":\"" + job + "-" + n + "\",\"jobClass\":\""
                        + JOBS + job + "\",\"cronExpression\":\"0 0 3 1 1 ? 2099\",\"isStartNow\":\"" + isStartNow + "\"}"))
                .andExpect(jsonPath("$.data").value(true));
    }

    private int count(String table, String key) {
        // Counts only this test's OLD and NEW keys, so other rows in the table do not matter.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + key + " IN (?, ?)", Integer.class, "OLD" + n, "NEW" + n);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails unless Await.until ends with the condition true.
        assertTrue(Await.until(condition::getAsBoolean, done -> done));
    }
}
