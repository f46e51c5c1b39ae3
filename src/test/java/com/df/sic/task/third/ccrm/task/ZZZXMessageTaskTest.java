package com.df.sic.task.third.ccrm.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.client.RestTemplate;

import com.df.sic.task.third.ccrm.Await;

/**
 * H100059 轮询 ZZZX 平台 (替身): 各服务号的消息 -> 带 body 的存入 data_receive (BS319 LIS, BS320 PACS, BS354 MICROBE) 并进数据队列被消费,
 * 不带 body 的应答不保存. 轮询按医院编码启动, 这里经 ZZZXMessageTask 以 100059 启动一次 (此后每 5 秒轮询一次)
 */
@SpringBootTest
class ZZZXMessageTaskTest {

    @Autowired
    private ZZZXMessageTask zzzxMessageTask;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Value("${dfinfo.zzzx.Url}")
    private String zzzxUrl;

    @Test
    void polledMessagesWithABodyAreStoredByServiceAndQueued() throws Exception {
        String id = "ZX" + System.nanoTime();
        String standIn = zzzxUrl.substring(0, zzzxUrl.indexOf("/sdk/"));
        RestTemplate rest = new RestTemplate();
        rest.postForObject(standIn + "/stub/zzzx/BS319", "{\"header\":{\"serviceCode\":\"BS319\"},\"body\":{\"inspectionReportId\":\"" + id + "L\"}}", String.class);
        rest.postForObject(standIn + "/stub/zzzx/BS320", "{\"header\":{\"serviceCode\":\"BS320\"},\"body\":{\"inspectionReportId\":\"" + id + "P\"}}", String.class);
        rest.postForObject(standIn + "/stub/zzzx/BS354", "{\"header\":{\"serviceCode\":\"BS354\"},\"body\":{\"inspectionReportId\":\"" + id + "M\"}}", String.class);
        rest.postForObject(standIn + "/stub/zzzx/BS369", "{\"header\":{\"serviceCode\":\"BS369\",\"resultCode\":\"1\",\"resultDesc\":\"" + id + "E\"}}", String.class);
        Destination dataQueue = BrokerRegistry.getInstance().lookup("dfsic").getDestination(new ActiveMQQueue("dfsic.dataqueue"));
        long dequeued = dataQueue.getDestinationStatistics().getDequeues().getCount();

        ReflectionTestUtils.setField(zzzxMessageTask, "hospitalCode", "100059");
        try {
            zzzxMessageTask.run(null);
        } finally {
            ReflectionTestUtils.setField(zzzxMessageTask, "hospitalCode", "100019");
        }

        String stored = "SELECT type, hospital_code FROM data_receive WHERE response_content LIKE ? ORDER BY type";
        Await.until(() -> jdbcTemplate.queryForList(stored, "%" + id + "%"), found -> found.size() >= 3);
        Thread.sleep(1000);
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(stored, "%" + id + "%");
        assertEquals(3, rows.size());
        assertEquals("LIS", rows.get(0).get("type"));
        assertEquals("MICROBE", rows.get(1).get("type"));
        assertEquals("PACS", rows.get(2).get("type"));
        assertEquals("100059", rows.get(0).get("hospital_code"));
        assertTrue(dataQueue.getDestinationStatistics().getDequeues().getCount() >= dequeued + 3);
    }
}
