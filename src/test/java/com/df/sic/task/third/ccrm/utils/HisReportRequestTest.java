package com.df.sic.task.third.ccrm.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.domain.common.config.Method;
import com.df.spi.hospital.domain.common.dto.ReportData;
import com.df.spi.hospital.domain.common.query.CommonLisReportQuery;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.util.ApiUtils;
import com.sun.net.httpserver.HttpServer;

import cn.hutool.core.io.IoUtil;

/**
 * 请求 HIS 报告: Nacos 接口配置 -> SDK 调用器(直连 his 库 / WebService) -> 解析器 -> VO
 */
@SpringBootTest
class HisReportRequestTest {

    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;

    @Value("${hospital.code}")
    private String hospitalCode;

    @Test
    void lisReportsOfThePatientInTheWindowComeFromTheHisDatabase() throws Exception {
        String a = "A" + System.nanoTime();
        String b = "B" + System.nanoTime();
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/his", "dfsic", "dfsic");
             Statement st = c.createStatement()) {
            st.executeUpdate("INSERT INTO lis_report_item (report_id, report_title, report_time, medical_card_number, item_seq, item_code, item_value) VALUES "
                    + "('" + a + "-1', '血常规', '2026-03-01 08:00:00', '" + a + "', '1', 'WBC', '5.1'),"
                    + "('" + a + "-1', '血常规', '2026-03-01 08:00:00', '" + a + "', '2', 'RBC', '4.2'),"
                    + "('" + a + "-2', '肝功能', '2025-01-01 08:00:00', '" + a + "', '1', 'ALT', '20'),"
                    + "('" + b + "-1', '血常规', '2026-03-01 08:00:00', '" + b + "', '1', 'WBC', '9.9')");
        }
        InterfaceConfig config = interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.LIS.getCode());
        assertTrue(interfaceConfigUtil.isDbLink(config));
        CommonLisReportQuery query = new CommonLisReportQuery();
        query.setMedicalCardNumber(a);
        query.setReportStartDate("2026-01-01 00:00:00");
        query.setReportEndDate("2026-12-31 23:59:59");

        List<ReportData> datas = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, config);
        List<CommonLisReportVO> reports = ApiUtils.getMqDataParser(hospitalCode).parseLisReport(datas.get(0).getType(), datas.get(0).getData(), config);

        assertEquals(1, datas.size());
        assertEquals(1, reports.size());
        assertEquals(a + "-1", reports.get(0).getInspectionReportId());
        assertEquals("2026-03-01 08:00:00", reports.get(0).getInspectionReportTime());
        assertEquals(2, reports.get(0).getReportResultList().size());
        assertEquals("RBC", reports.get(0).getReportResultList().get(1).getTestingItemCode());
    }

    @Test
    void webServiceRequestIsFilledFromTheQueryAndTheReplyIsCutBetweenTheMarkers() throws Exception {
        HttpServer his = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        his.createContext("/pacs", ex -> {
            String body = IoUtil.readUtf8(ex.getRequestBody());
            String card = body.replaceAll("(?s).*<card>(.*)</card>.*", "$1");
            String soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
            String reply = "<soap:Envelope><soap:Body><QueryResult>&lt;Reports&gt;&lt;Report&gt;&lt;Id&gt;" + card + "-" + soapAction
                    + "&lt;/Id&gt;&lt;Title&gt;B超&lt;/Title&gt;&lt;/Report&gt;&lt;/Reports&gt;</QueryResult></soap:Body></soap:Envelope>";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        his.start();
        try {
            Method method = new Method();
            method.setUrl("http://127.0.0.1:" + his.getAddress().getPort() + "/pacs");
            method.setSoapAction("QueryPacs");
            method.setParameterTemplate("<soap:Envelope><soap:Body><card>#{medicalCardNumber}</card></soap:Body></soap:Envelope>");
            method.setDataStartString("<QueryResult>");
            method.setDataEndString("</QueryResult>");
            Map<String, Object> xpaths = new HashMap<>();
            xpaths.put("record", "/Reports/Report");
            xpaths.put("inspectionReportId", "Id");
            xpaths.put("inspectionReportTitle", "Title");
            InterfaceConfig config = new InterfaceConfig();
            config.setType(DataTypeEnum.PACS.getCode());
            config.setMethod(Collections.singletonList(method));
            config.setVoXpathConfig(xpaths);
            CommonLisReportQuery query = new CommonLisReportQuery();
            query.setMedicalCardNumber("M1");

            List<ReportData> datas = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, config);
            List<CommonLisReportVO> reports = ApiUtils.getMqDataParser(hospitalCode).parsePacsReport(config.getType(), datas.get(0).getData(), config);

            assertEquals(1, reports.size());
            assertEquals("M1-QueryPacs", reports.get(0).getInspectionReportId());
            assertEquals("B超", reports.get(0).getInspectionReportTitle());
        } finally {
            his.stop(0);
        }
    }
}
