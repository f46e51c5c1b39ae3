package com.df.sic.task.third.ccrm.task.socket;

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

import com.df.sic.task.third.ccrm.Await;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.llp.MinLowerLayerProtocol;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;

/**
 * HL7 检验结果接入: MLLP 报文 -> ACK -> tempqueue -> data_receive -> dataqueue -> DataQueueConsumer 消费一次
 */
@SpringBootTest
class H100033SocketServerTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Value("${dfinfo.ccrm.task.socket.h100057.port}")
    private int h100057Port;

    @Test
    void hl7ResultIsStoredAndItsDataMessageConsumedOnce() throws Exception {
        String controlId = "MSG" + System.nanoTime();
        String hl7 = "MSH|^~\\&|LIS|HOSP|DFSIC|DFSIC|20260301080000||ORU^R01|" + controlId + "|P|2.4\r"
                + "PID|1||P001^^^^PI||张三\r"
                + "OBR|1||R001|BLD^血常规\r"
                + "OBX|1|NM|WBC^白细胞||5.1|10^9/L|3.5-9.5|N|||F\r";
        Destination dataQueue = BrokerRegistry.getInstance().lookup("dfsic").getDestination(new ActiveMQQueue("dfsic.dataqueue"));
        long enqueued = dataQueue.getDestinationStatistics().getEnqueues().getCount();
        long dequeued = dataQueue.getDestinationStatistics().getDequeues().getCount();
        HapiContext client = new DefaultHapiContext();
        Connection connection = client.newClient("127.0.0.1", 18633, false);
        Message ack = connection.getInitiator().sendAndReceive(PipeParser.getInstanceWithNoValidation().parse(hl7));
        connection.close();
        assertTrue(ack.encode().contains("MSA|AA|" + controlId), ack.encode());

        List<Map<String, Object>> rows = waitForRows(controlId);
        assertEquals(1, rows.size());
        assertEquals("LIS", rows.get(0).get("type"));

        Await.until(() -> dataQueue.getDestinationStatistics().getDequeues().getCount(), n -> n >= dequeued + 1);
        Thread.sleep(1500);
        assertEquals(enqueued + 1, dataQueue.getDestinationStatistics().getEnqueues().getCount());
        assertEquals(dequeued + 1, dataQueue.getDestinationStatistics().getDequeues().getCount());
        assertEquals(0, dataQueue.getDestinationStatistics().getMessages().getCount());
    }

    /**
     * H100057 (开启时): 按 MSH 发送系统区分, WinningSoft 的 LIS 存为 LIS, Taxus 的 RIS 存为 PACS, 其他系统的消息只应答不保存;
     * 存下的消息进 dataqueue 被消费
     */
    @Test
    void h100057KeepsLisAndPacsBySendingSystemAndAcknowledgesEveryMessage() throws Exception {
        String id = "M57" + System.nanoTime();
        Destination dataQueue = BrokerRegistry.getInstance().lookup("dfsic").getDestination(new ActiveMQQueue("dfsic.dataqueue"));
        long dequeued = dataQueue.getDestinationStatistics().getDequeues().getCount();
        String[] senders = {"LIS|WinningSoft", "RIS|Taxus", "HIS|WinningSoft"};
        HapiContext client = new DefaultHapiContext();
        MinLowerLayerProtocol utf8 = new MinLowerLayerProtocol();
        utf8.setCharset("UTF-8");
        client.setLowerLayerProtocol(utf8);
        Connection connection = client.newClient("127.0.0.1", h100057Port, false);
        for (int i = 0; i < senders.length; i++) {
            String controlId = id + "-" + i;
            String hl7 = "MSH|^~\\&|" + senders[i] + "|DFSIC|DFSIC|20260301080000||ORU^R01|" + controlId + "|P|2.4\r"
                    + "PID|1||P001^^^^PI||张三\r"
                    + "OBR|1||R" + controlId + "|US^超声检查\r"
                    + "OBX|1|TX|US01^超声所见||子宫大小正常||||||F\r";
            Message ack = connection.getInitiator().sendAndReceive(PipeParser.getInstanceWithNoValidation().parse(hl7));
            assertTrue(ack.encode().contains("MSA|AA|" + controlId), ack.encode());
        }
        connection.close();

        // 应答之前已存入 data_receive
        List<Map<String, Object>> rows = jdbcTemplate.queryForList("SELECT type, response_content FROM data_receive WHERE response_content LIKE ? ORDER BY type", "%" + id + "%");
        assertEquals(2, rows.size());
        assertEquals("LIS", rows.get(0).get("type"));
        assertTrue(rows.get(0).get("response_content").toString().contains(id + "-0|"));
        assertEquals("PACS", rows.get(1).get("type"));
        assertTrue(rows.get(1).get("response_content").toString().contains(id + "-1|"));
        assertTrue(rows.get(1).get("response_content").toString().contains("US^超声检查"));
        assertEquals(dequeued + 2, (long) Await.until(() -> dataQueue.getDestinationStatistics().getDequeues().getCount(), n -> n >= dequeued + 2));
    }

    private List<Map<String, Object>> waitForRows(String controlId) throws InterruptedException {
        return Await.until(() -> jdbcTemplate.queryForList("SELECT type, response_content FROM data_receive WHERE response_content LIKE ?",
                "%" + controlId + "%"), rows -> !rows.isEmpty());
    }
}
