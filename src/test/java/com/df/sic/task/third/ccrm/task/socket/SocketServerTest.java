package com.df.sic.task.third.ccrm.task.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.jms.TextMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jms.core.JmsTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.domain.dao.ccrmlis.PATIFINFMapper;

import cn.hutool.core.codec.Base64;

/**
 * CCRM Socket: !!04 帧 -> PATIFINF 记录应用请求 -> LIS 请求消息进 reqqueue (10 秒内同一患者只发一次)
 */
@SpringBootTest
class SocketServerTest {

    @Value("${dfinfo.ccrm.task.socket.port}")
    private int port;

    @Autowired
    private PATIFINFMapper patifinfMapper;

    @Autowired
    private JmsTemplate jmsTemplate;

    @Test
    void lisRequestFrameRecordsThePatientAndQueuesOneRequest() throws Exception {
        String patCod = "PAT" + System.nanoTime();
        JSONObject request = new JSONObject();
        request.put("PatCod", patCod);
        request.put("BeginDate", "2026-01-01");
        request.put("EndDate", "2026-12-31");

        byte[] reply = send("!!040000" + Base64.encode(request.toJSONString()));
        assertEquals("!!04", new String(Arrays.copyOf(reply, 4), StandardCharsets.UTF_8));
        JSONObject answer = JSON.parseObject(Base64.decodeStr(new String(reply, 8, reply.length - 8, StandardCharsets.UTF_8)));
        assertEquals("0", answer.getString("ReturnCode"));
        assertNotNull(patifinfMapper.findNewestOneByCode(patCod).getAPPTIM());

        jmsTemplate.setReceiveTimeout(5000);
        TextMessage queued = (TextMessage) jmsTemplate.receive("dfsic.reqqueue");
        JSONObject dto = JSON.parseObject(queued.getText());
        assertEquals(patCod, dto.getString("patcod"));
        assertEquals("LIS", dto.getString("dataType"));
        assertEquals("CCRM", dto.getString("systemName"));

        send("!!040000" + Base64.encode(request.toJSONString()));
        jmsTemplate.setReceiveTimeout(1500);
        assertNull(jmsTemplate.receive("dfsic.reqqueue"));
        assertTrue(patifinfMapper.queryTodoList().stream().anyMatch(p -> patCod.equals(p.getPATCOD())));
    }

    private byte[] send(String frame) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write(frame.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
