package com.df.sic.task.third.ccrm.task.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.Await;
import com.df.sic.task.third.ccrm.domain.dao.ccrmlis.PATIFINFMapper;

import cn.hutool.core.codec.Base64;

/**
 * CCRM Socket: !!04 帧 -> PATIFINF 记录应用请求 -> LIS 请求消息进 reqqueue (10 秒内同一患者只发一次),
 * 经 CCRM 请求处理器向 HIS 取该患者的 LIS 报告存入 CCRM 检验库
 */
@SpringBootTest
class SocketServerTest {

    @Value("${dfinfo.ccrm.task.socket.port}")
    private int port;

    @Autowired
    private PATIFINFMapper patifinfMapper;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void lisRequestFrameRecordsThePatientAndQueuesOneRequest() throws Exception {
        String patCod = "PAT" + System.nanoTime();
        jdbcTemplate.update("INSERT INTO ccrm.PATINF (PATCOD, PATIDC, MEDCAR) VALUES (?, ?, ?)", patCod, "ID" + patCod, "MC" + patCod);
        jdbcTemplate.update("INSERT INTO his.lis_report_item (report_id, report_time, medical_card_number, item_seq, item_code) "
                + "VALUES (?, NOW() - INTERVAL 1 HOUR, ?, '1', 'HCG')", "R" + patCod, "MC" + patCod);
        JSONObject request = new JSONObject();
        request.put("PatCod", patCod);
        request.put("BeginDate", "2026-01-01");
        request.put("EndDate", "2026-12-31");

        byte[] reply = send("!!040000" + Base64.encode(request.toJSONString()));
        assertEquals("!!04", new String(Arrays.copyOf(reply, 4), StandardCharsets.UTF_8));
        JSONObject answer = JSON.parseObject(Base64.decodeStr(new String(reply, 8, reply.length - 8, StandardCharsets.UTF_8)));
        assertEquals("0", answer.getString("ReturnCode"));
        assertNotNull(patifinfMapper.findNewestOneByCode(patCod).getAPPTIM());

        assertEquals(Collections.singletonList(patCod), Await.until(() -> jdbcTemplate.queryForList(
                "SELECT PATCOD FROM ccrmlis.CHKLSTDATA WHERE TESTNO = ?", String.class, "R" + patCod), rows -> !rows.isEmpty()));

        send("!!040000" + Base64.encode(request.toJSONString()));
        Thread.sleep(500);
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM data_receive WHERE type = 'LIS' AND response_content LIKE ?",
                Integer.class, "%R" + patCod + "%"));
        assertNotNull(patifinfMapper.findNewestOneByCode(patCod).getRPTTIM());
    }

    @Test
    void aFrameArrivingInTwoPiecesIsAnswered() throws Exception {
        byte[] reply = send("!!0700", "00" + Base64.encode("{}"));
        assertEquals("!!07", new String(Arrays.copyOf(reply, 4), StandardCharsets.UTF_8));
    }

    /** 逐段写出 (每段之间稍候, 服务端分次读到) 后读完应答 */
    private byte[] send(String... pieces) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            for (String piece : pieces) {
                socket.getOutputStream().write(piece.getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
                Thread.sleep(200);
            }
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
