package com.df.sic.task.third.ccrm.task.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.MockMvcTest;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;

/**
 * CCRM Socket: !!07 帧 -> 压缩报告模板目录, 以 "!!07" + 4 字节长度 + base64(JSON) 返回; /comm/ccrm 经 SocketClient 把一帧发给该服务
 */
@SpringBootTest
class SocketTemplateFrameTest extends MockMvcTest {

    @Value("${dfinfo.ccrm.task.socket.port}")
    private int port;

    @Value("${dfinfo.ccrm.task.socket.zip.dir}")
    private String zipDir;

    @Test
    void templateFrameReturnsTheZippedTemplatesAndCommCcrmSendsAFrame() throws Exception {
        String frame = "!!070000" + Base64.encode("{}");
        File zip = new File(FileUtil.file(zipDir).getParentFile(), "RPTTEMPLATE_NEWTMP.dll");
        zip.delete();
        mockMvc.perform(post("/comm/ccrm").param("data", frame)).andExpect(status().isOk());
        assertTrue(zip.isFile());

        byte[] reply;
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write(frame.getBytes(StandardCharsets.UTF_8));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            reply = out.toByteArray();
        }
        assertEquals("!!07", new String(reply, 0, 4, StandardCharsets.UTF_8));
        assertEquals(reply.length - 8, ByteBuffer.wrap(reply, 4, 4).getInt());
        JSONObject answer = JSON.parseObject(Base64.decodeStr(new String(reply, 8, reply.length - 8, StandardCharsets.UTF_8)));
        assertEquals("0", answer.getString("ReturnCode"));
        byte[] zipped = Base64.decode(JSON.parseObject(answer.getString("Data")).getString("RPTTEMPLATE.dll"));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zipped))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        assertEquals(1, entries.size());
        assertTrue(entries.get(0).endsWith("LISREPORT.fr3"), entries.toString());
    }
}
