/*
 * Tests hospital push web services end to end by feeding raw SOAP envelopes straight into the
 * CXFServlet, plus one JSON REST push sent through mockMvc. The first setUp in the JVM completes
 * the context wiring, publishes four more hospital implementations on their own /test-h paths, and
 * initialises the servlet, which later tests reuse through a static field. Every test takes a
 * fresh nanoTime id and looks up the ActiveMQ data queue. Results are checked three ways: in the
 * unescaped reply text, in database rows polled until the asynchronous processor writes them, and
 * in the queue's enqueue counter read before and after.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.function.Supplier;

import javax.servlet.ServletException;
import javax.sql.DataSource;
import javax.xml.ws.Endpoint;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.cxf.bus.spring.SpringBus;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.transport.servlet.CXFServlet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.web.util.HtmlUtils;

import com.df.sic.task.third.ccrm.Await;
import com.df.sic.task.third.ccrm.MockMvcTest;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.config.WebApplicationContextLocator;

import cn.hutool.core.util.XmlUtil;

/**
 * 院方推送 WebService: SOAP 调用 -> data_receive -> data 队列 -> 数据处理器入库, 以及按医院格式的应答.
 * 上下文的 hospital.code=100019, WebServiceConfig 在 /ws/pushService 发布 H100019; 其他医院的实现像 WebServiceConfig 一样
 * newInstance 后发布在测试自己的路径上. 请求经 CXFServlet 处理 (不带服务命名空间)
 */
@SpringBootTest
class PushWebServiceTest extends MockMvcTest {

    /**
     * The yyyyMMdd form is joined with a six-digit time to make HL7 timestamps such as the MSH
     * date-time.
     */
    private static final DateTimeFormatter HL7_DAY = DateTimeFormatter.BASIC_ISO_DATE;

    /**
     * The field is static because JUnit creates a new instance for each test method, and the
     * servlet must be set up only once.
     */
    private static CXFServlet cxfServlet;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    @Qualifier("ccrmdbDataSource")
    private DataSource ccrmDataSource;

    @Autowired
    @Qualifier("cxfServlet")
    private ServletRegistrationBean<CXFServlet> cxfServletRegistration;

    @Autowired
    private Endpoint endpoint;

    @Autowired
    @Qualifier("cxf")
    private SpringBus bus;

    /**
     * The unique suffix for every id, card number and report number in one test keeps its rows
     * apart from those of other tests and runs.
     */
    private String id;

    private Destination dataQueue;

    @BeforeEach
    void setUp() throws Exception {
        id = String.valueOf(System.nanoTime());
        // The destination comes from the broker registered as "dfsic" in the VM, so enqueued()
        // reads the live queue's statistics.
        dataQueue = BrokerRegistry.getInstance().lookup("dfsic").getDestination(new ActiveMQQueue("dfsic.dataqueue"));
        // The one-time setup is guarded by the static servlet, which is assigned only at the end,
        // so a failure here leaves it null and the next test retries the whole setup.
        if (cxfServlet == null) {
            // 内嵌容器启动时 WebApplicationContextLocator 拿到上下文; 模拟环境下补上, 并为启动时创建的 H100019 实现补做注入
            new WebApplicationContextLocator().onStartup(webApplicationContext.getServletContext());
            SpringBootBeanAutowiringSupport.processInjectionBasedOnCurrentContext(((EndpointImpl) endpoint).getImplementor());
            // Each class is loaded by name and published on the same bus, so soapEnvelope reaches
            // it at /ws/test-h plus the code.
            for (String code : new String[]{"100055", "100058", "100046", "100075"}) {
                Object implementor = Class.forName("com.df.sic.task.third.ccrm.service.pushwebservice.H" + code + ".H" + code + "PushWebServiceImpl")
                        .newInstance();
                new EndpointImpl(bus, implementor).publish("/test-h" + code);
            }
            CXFServlet servlet = cxfServletRegistration.getServlet();
            // The servlet has to be initialised with the web application's ServletContext before
            // it can serve the endpoints published on the bus.
            servlet.init(new MockServletConfig(webApplicationContext.getServletContext(), "cxfServlet"));
            cxfServlet = servlet;
        }
    }

    @Test
    void h100019PatientRegistryStoresQueuesAndSavesEachMessageType() throws Exception {
        // The counter is read before the calls, so the final check counts only the messages this
        // test queued.
        long enqueued = enqueued();
        String patient = "<Request><Header><MessageID>M" + id + "</MessageID></Header><Body><PatientRegistryRt><PATPatientID>P" + id
                + "</PATPatientID><PATName>李四</PATName><PATSexDesc>女</PATSexDesc><PATDob>1990-05-01</PATDob><PATIdentityNum>ID" + id
                + "</PATIdentityNum><PATHealthCardID>C" + id + "</PATHealthCardID></PatientRegistryRt></Body></Request>";
        String orders = "<Request><Body><PATPatientID>P" + id + "</PATPatientID><OEORIInfoList>"
                + "<OEORIInfo><OEORIPrescNo>RX" + id + "</OEORIPrescNo><OEORIARCItmMastCode>D1</OEORIARCItmMastCode><OEORIARCItmMastDesc>黄体酮</OEORIARCItmMastDesc>"
                + "<OEORIClassDesc>西药</OEORIClassDesc><OEORIStartDate>2026-03-01</OEORIStartDate></OEORIInfo>"
                + "<OEORIInfo><OEORIOrderItemID>E" + id + "</OEORIOrderItemID><OEORIARCItmMastDesc>阴道B超</OEORIARCItmMastDesc>"
                + "<OEORIClassDesc>检查</OEORIClassDesc></OEORIInfo></OEORIInfoList></Body></Request>";
        // The MIME encoder breaks the Base64 text into lines, so the service must accept
        // line-wrapped content.
        String document = "<Request><Body><RegisterDocumentRt><DocumentType>01001</DocumentType><DocumentContent>"
                + Base64.getMimeEncoder().encodeToString(cda("L" + id, "生殖医学中心").getBytes(StandardCharsets.UTF_8))
                + "</DocumentContent></RegisterDocumentRt></Body></Request>";

        // All three message types go through the one PatientRegistry operation and are told apart
        // only by the action code.
        for (String[] call : new String[][]{{"MES0001", patient}, {"MES0008", orders}, {"MES0022", document}}) {
            String reply = soap("/pushService", "PatientRegistry", "action", call[0], "message", call[1]);
            assertTrue(reply.contains("<ResultCode>0</ResultCode>"), reply);
        }

        assertEquals(1, (int) await(() -> count("patients_basic_info WHERE patient_id = ? AND medical_card_number = ?", "P" + id, "C" + id), 1));
        assertEquals(1, (int) await(() -> count("medication_advice WHERE prescription_number = ? AND drug_name = '黄体酮'", "RX" + id), 1));
        assertEquals(1, (int) await(() -> count("medical_examination WHERE check_id = ? AND check_name = '阴道B超'", "E" + id), 1));
        // The CDA built by cda holds two observations, so two result rows are expected for the
        // report.
        assertEquals(2, (int) await(() -> count("lis_report_result WHERE inspection_report_id = ?", "L" + id), 2));
        // This count is read once and not awaited, so the data_receive rows must already exist
        // when the SOAP replies return.
        assertEquals(4, count("data_receive WHERE hospital_code = '100019' AND (response_content LIKE ? OR response_content LIKE ?)",
                "%P" + id + "%", "%L" + id + "%"));
        // At least four enqueues are needed, one for each data_receive row counted above; the >=
        // allows any other enqueues made in the meantime.
        assertTrue(enqueued() >= enqueued + 4);
    }

    @Test
    void h100019AnswersMedicalCardAndPaperlessQueries() throws Exception {
        JdbcTemplate ccrm = new JdbcTemplate(ccrmDataSource);
        // The rows go into the CCRM source database, which the query operations read directly.
        ccrm.update("INSERT INTO CEASSGM (RELPRIMARY, PATNO, GESTNO, PATNAME, INDATE, OUTDATE, ICDENAME) VALUES (?, ?, '1', '李四', '2026-02-01 08:00:00', "
                + "'2026-02-03 10:00:00', '女性不孕症')", "R" + id, "N" + id);
        ccrm.update("INSERT INTO REGINF (REGCOD, WOMNAM, WOMNUM, MANNUM) VALUES (?, '李四', ?, ?)", "G" + id, "W" + id, "M" + id);
        ccrm.update("INSERT INTO CACERT (REGCOD, PRTCOD, PRTINS, CRETIM, CREMAN, CERT_MAN, CASIGN, PDFNAM) VALUES (?, 'P1', '知情同意书', "
                + "'2026-03-01 10:00:00', 'D01', '王医生', 'sign', 'consent.pdf')", "G" + id);

        assertTrue(soap("/pushService", "QryMedCardListByPatNo", "patno", "N" + id).contains("<relprimary>R" + id + "</relprimary>"));
        // MES0297 with a patient number that has no rows must still answer with resultflag 0.
        assertTrue(soap("/pushService", "PatientRegistry", "action", "MES0297", "message", "<patno>X" + id + "</patno>")
                .contains("<resultflag>0</resultflag>"));
        String card = soap("/pushService", "GetMedCardXml", "relprimary", "R" + id);
        assertTrue(card.contains("<patno>N" + id + "</patno>") && card.contains("<indate>2026-02-01 08:00:00</indate>"), card);

        // This request has a nested body, so it is built by hand and sent through soapEnvelope
        // instead of soap, which only makes flat name/value pairs.
        String documents = soapEnvelope("/pushService", "<getAllRegisterDocumentRt><Body><PATPatientID>M" + id
                + "</PATPatientID></Body></getAllRegisterDocumentRt>");
        // The DocumentID joins the REGCOD and PRTCOD of the CACERT row with an underscore, giving
        // "G" + id + "_P1".
        assertTrue(documents.contains("<DocumentType>05001</DocumentType>") && documents.contains("<DocumentID>G" + id + "_P1</DocumentID>")
                && documents.contains("<UpdateUserDesc>王医生</UpdateUserDesc>") && documents.contains("<ResultCode>1</ResultCode>"), documents);
        // The regex replaces the whole reply with the part after /getxml/; if there is no
        // SignXMLPath, replaceAll returns the reply unchanged and the lookup finds no key.
        String key = documents.replaceAll("(?s).*<SignXMLPath>[^<]*/getxml/([^<]+)</SignXMLPath>.*", "$1");
        // The sign_xml table stores the XML as Base64, so it is decoded before the content checks.
        String signXml = new String(Base64.getDecoder().decode(jdbcTemplate.queryForObject("SELECT xml FROM sign_xml WHERE `key` = ?", String.class, key)),
                StandardCharsets.UTF_8);
        assertTrue(signXml.contains("<PATPatientID>M" + id + "</PATPatientID>") && signXml.contains("<SignData>sign</SignData>"), signXml);
    }

    @Test
    void h100055Hl7V2IsRoutedByMessageTypeAndDepartmentAndAcknowledged() throws Exception {
        String today = LocalDate.now().format(HL7_DAY);
        // Here the HL7 segments end with \n; the h100058 test uses \r.
        String lis = "MSH|^~\\&|JHIP|JHIP|DFSIP|DFSIP|" + today + "100000||OUL^R21^OUL_R21|L" + id + "|P|2.4\n"
                + "PID|1||P" + id + "^^^^PI~ID" + id + "^^^^ID||王五\n"
                + "ORC|OK|A" + id + "\nOBR|1|A" + id + "|R" + id + "|E2^雌二醇|||||||||||||||||||||" + today + "100000\n"
                + "OBX|1|NM|E2^雌二醇||220|pg/ml|30-400|N|||F\n";
        String register = "MSH|^~\\&|JHIP|JHIP|DFSIP|DFSIP|" + today + "080000||ADT^A28^ADT_A05|G" + id + "|P|2.4\n"
                + "PID|1||Q" + id + "^^^^PI~IQ" + id + "^^^^ID||赵六||19920202|F\n"
                + "PV1|1|O|生殖中心^^^8288||||D02^^李医生||||||||||||V" + id + "|||||||||||||||||||||||||" + today + "080000\n";
        long enqueued = enqueued();

        assertTrue(hl7Reply(soap("/test-h100055", "send", "hl7v2", lis)).contains("MSA|AA|L" + id), "R21");
        String ack = hl7Reply(soap("/test-h100055", "send", "hl7v2", register));
        assertTrue(ack.contains("ACK^A28^ACK") && ack.contains("MSA|AA|G" + id), ack);
        // The message control id is changed to X + id so the refusal and any stored row can be
        // told apart from the accepted G message.
        String refused = hl7Reply(soap("/test-h100055", "send", "hl7v2", register.replace("^^^8288", "^^^9999").replace("|G" + id + "|", "|X" + id + "|")));
        assertTrue(refused.contains("ACK^A28^ACK") && refused.contains("MSA|AR|X" + id + "|拒绝"), refused);

        assertEquals(1, (int) await(() -> count("lis_report WHERE inspection_report_id = ? AND patient_id = ?", "R" + id, "P" + id), 1));
        assertEquals(1, (int) await(() -> count("patients_basic_info WHERE patient_id = ? AND credential_number = ?", "Q" + id, "IQ" + id), 1));
        // FIELD() fixes the row order. Three types in all means the refused X message left no row,
        // and the accepted registration gave two rows, HIS_BASE and HIS_REGISTER.
        assertEquals("LIS,HIS_BASE,HIS_REGISTER", String.join(",", jdbcTemplate.queryForList("SELECT type FROM data_receive WHERE response_content LIKE ? "
                + "OR response_content LIKE ? OR response_content LIKE ? ORDER BY FIELD(type, 'LIS', 'HIS_BASE', 'HIS_REGISTER')", String.class,
                "%|L" + id + "|%", "%|G" + id + "|%", "%|X" + id + "|%")));
        assertTrue(enqueued() >= enqueued + 3);

        // 签到时间: 按 CHECKINTIME 的 voXpathConfig 解析, 新增挂号
        String checkIn = "<Request><Body><VisitNo>V" + id + "</VisitNo><PatientId>Q" + id + "</PatientId><CheckInTime>" + LocalDate.now()
                + " 08:20:00</CheckInTime></Body></Request>";
        // The patient and visit numbers match the accepted registration, so the check-in time is
        // set on that visit.
        assertTrue(soap("/test-h100055", "receiveMsg", "message", checkIn).contains("<ResultCode>0</ResultCode>"));
        // 不接收的字典: 回执是合式的 XML 文档
        String receipt = soap("/test-h100055", "dict", "dictDictionary", "<TABLENAME>HIS_DICT_DEPT</TABLENAME>");
        // After unescaping, the SOAP envelope still wraps the receipt, so the text is cut from the
        // XML declaration to the closing RESPONSE tag before it is parsed.
        receipt = receipt.substring(receipt.indexOf("<?xml"), receipt.indexOf("</RESPONSE>") + "</RESPONSE>".length());
        assertEquals("false", XmlUtil.parseXml(receipt).getElementsByTagName("RESULT_CODE").item(0).getTextContent());
        // The check-in time is read back from the registration row through the visit number V +
        // id, which the PV1 segment above carried.
        assertEquals(LocalDate.now() + " 08:20:00", jdbcTemplate.queryForObject("SELECT DATE_FORMAT(check_in_time, '%Y-%m-%d %H:%i:%s') "
                + "FROM patient_registration_info WHERE visit_number = ?", String.class, "V" + id));
    }

    @Test
    void h100058Base64Hl7IsStoredAndAnsweredInBase64() throws Exception {
        String today = LocalDate.now().format(HL7_DAY);
        // The \r endings are the HL7 segment terminators; the whole text is sent in Base64 as the
        // Message parameter.
        String lis = "MSH|^~\\&|LIS|HOSP|DFSIC|DFSIC|" + today + "100000||OUL^R21^OUL_R21|L" + id + "|P|2.4\r"
                + "PID|1||P" + id + "^^^^PI~ID" + id + "^^^^ID||孙七\rORC|OK|A" + id + "\rOBR|1|A" + id + "|R" + id + "|AMH^抗缪勒管激素\r"
                + "OBX|1|NM|AMH^抗缪勒管激素||3.2|ng/ml|2.0-6.8|N|||F\r";
        String other = "MSH|^~\\&|HIS|HOSP|DFSIC|DFSIC|" + today + "100000||ADT^A04|X" + id + "|P|2.4\rPID|1||P" + id + "\r";

        // MessageType is passed both as a SOAP parameter and inside MSH-9 of the encoded text.
        String ack = base64Reply(soap("/test-h100058", "Run", "MessageVersion", "2.4", "MessageType", "OUL", "Message", base64(lis)));
        assertTrue(ack.contains("ACK^R21^ACK") && ack.contains("MSA|AA|L" + id), ack);
        String refused = base64Reply(soap("/test-h100058", "Run", "MessageVersion", "2.4", "MessageType", "ADT", "Message", base64(other)));
        // An ADT^A04 message is answered with AR, and the refusal names the event code.
        assertTrue(refused.contains("MSA|AR|X" + id + "|此消息TypeCode：A04"), refused);

        assertEquals(1, (int) await(() -> count("lis_report_result WHERE inspection_report_id = ? AND testing_item_value = '3.2'", "R" + id), 1));
        // The row carries the context's hospital code 100019 even though the message came in
        // through the H100058 endpoint.
        assertEquals(1, count("data_receive WHERE hospital_code = '100019' AND type = 'LIS' AND response_content LIKE ?", "%|L" + id + "|%"));
        // The refused message must leave no data_receive row at all.
        assertEquals(0, count("data_receive WHERE response_content LIKE ?", "%|X" + id + "|%"));
    }

    @Test
    void h100046Hl7V3DocumentsOfOtherDepartmentsAreRefused() throws Exception {
        // JH0421 from the reproductive department is accepted, and the acknowledgement echoes the
        // report id as an id extension.
        String accepted = (soap("/test-h100046", "messageReceive", "typeId", "JH0421", "message", cda("L" + id, "生殖医学中心")));
        assertTrue(accepted.contains("<acknowledgement typeCode=\"AA\">") && accepted.contains("<id extension=\"L" + id + "\"/>"), accepted);
        String refused = (soap("/test-h100046", "messageReceive", "typeId", "JH0421", "message", cda("O" + id, "骨科")));
        assertTrue(refused.contains("<acknowledgement typeCode=\"AE\">") && refused.contains("非生殖科报告不予处理"), refused);
        // An unknown typeId is refused with a message that the service event is not supported,
        // whatever the document says.
        assertTrue((soap("/test-h100046", "messageReceive", "typeId", "JH9999", "message", cda("U" + id, "生殖医学中心")))
                .contains("当前服务事件不支持"));

        assertEquals(2, (int) await(() -> count("lis_report_result WHERE inspection_report_id = ?", "L" + id), 2));
        // Only the accepted report is stored; neither the refused department nor the unsupported
        // event leaves a row.
        assertEquals(0, count("data_receive WHERE response_content LIKE ? OR response_content LIKE ?", "%\"O" + id + "\"%", "%\"U" + id + "\"%"));
    }

    @Test
    void h100075QueuesOnlyReproductiveMessagesAndEchoesTheHeader() throws Exception {
        long enqueued = enqueued();
        String base = "<Request><Header><SourceSystem>HIS75</SourceSystem><MessageID>M" + id + "</MessageID></Header><Body><PatientRegistryRt>"
                + "<PATPatientID>P" + id + "</PATPatientID><PATName>周八</PATName><PATHealthCardID>C" + id + "</PATHealthCardID>"
                + "<PAADMDeptDesc>生殖医学科</PAADMDeptDesc></PatientRegistryRt></Body></Request>";
        // The reply must echo the request's SourceSystem and MessageID header values.
        String reply = (soap("/test-h100075", "MessageServer", "action", "T004", "message", base));
        assertTrue(reply.contains("<SourceSystem>HIS75</SourceSystem>") && reply.contains("<MessageID>M" + id + "</MessageID>")
                && reply.contains("<ResultCode>0</ResultCode>"), reply);
        assertEquals(1, (int) await(() -> count("patients_basic_info WHERE patient_id = ? AND medical_card_number = ?", "P" + id, "C" + id), 1));

        // The same message from another department and with another patient id is still answered
        // with ResultCode 0.
        String other = base.replace("生殖医学科", "骨科").replace("P" + id, "Q" + id);
        assertTrue(soap("/test-h100075", "MessageServer", "action", "T0015", "message", other).contains("<ResultCode>0</ResultCode>"));
        // The message from the other department is still stored in data_receive with type
        // HIS_REGISTER.
        assertEquals("HIS_REGISTER", jdbcTemplate.queryForObject("SELECT type FROM data_receive WHERE response_content LIKE ?", String.class, "%Q" + id + "%"));
        // An exact count: only the first message reached the queue, so storing a message and
        // queueing it are separate decisions.
        assertEquals(enqueued + 1, enqueued());
    }

    @Test
    void h1000174RestPushIsStoredQueuedAndSaved() throws Exception {
        String today = LocalDate.now().toString();
        String patient = "{\"Request\":{\"Head\":{\"TranCode\":\"PID0101\",\"MessageId\":\"M" + id + "\",\"OrgId\":\"ORG\"},"
                + "\"Body\":{\"PatientId\":\"P" + id + "\",\"PatientName\":\"郑九\",\"MedicalCardNumber\":\"C" + id + "\"}}}";
        String lab = "{\"Request\":{\"Head\":{\"TranCode\":\"LAB0103\",\"MessageId\":\"N" + id + "\"},\"Body\":{\"InspectionReportId\":\"R" + id + "\","
                + "\"InspectionReportTime\":\"" + today + " 09:00:00\",\"PatientId\":\"P" + id + "\",\"IdCardNumber\":\"ID" + id + "\","
                + "\"ReportResultList\":[{\"TestingItemCode\":\"TSH\",\"TestingItemName\":\"促甲状腺激素\",\"TestingItemValue\":\"2.1\"}]}}}";
        for (String[] call : new String[][]{{patient, "M" + id}, {lab, "N" + id}}) {
            // AckCode 100 marks an accepted push, and the reply echoes the request's MessageId.
            mockMvc.perform(post("/push/h174/data").contentType(MediaType.APPLICATION_JSON).content(call[0].getBytes(StandardCharsets.UTF_8)))
                    .andExpect(jsonPath("$.Response.Head.AckCode").value("100"))
                    .andExpect(jsonPath("$.Response.Head.MessageId").value(call[1]));
        }
        // A transaction code the endpoint does not handle, here ORD0101, is answered with AckCode
        // 400.
        mockMvc.perform(post("/push/h174/data").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"Request\":{\"Head\":{\"TranCode\":\"ORD0101\",\"MessageId\":\"O" + id + "\"},\"Body\":{}}}"))
                .andExpect(jsonPath("$.Response.Head.AckCode").value("400"));
        assertEquals(1, (int) await(() -> count("patients_basic_info WHERE patient_id = ? AND medical_card_number = ?", "P" + id, "C" + id), 1));
        assertEquals(1, (int) await(() -> count("lis_report_result WHERE inspection_report_id = ? AND testing_item_value = '2.1'", "R" + id), 1));
    }

    // ---------------------------------------------------------------- helpers

    /** 检验报告共享文档 (HL7 v3 CDA), 报告号 reportId, 所属科室 department */
    private String cda(String reportId, String department) {
        // The patient ids come from the test's id field, so a CDA links to the same patient as the
        // other messages in the test.
        return "<ClinicalDocument xmlns=\"urn:hl7-org:v3\"><id root=\"1.2.156.112636.1.1.2.2.2.1\" extension=\"" + reportId + "\"/><title>性激素</title>"
                + "<effectiveTime value=\"" + LocalDate.now().format(HL7_DAY) + "103000\"/><recordTarget><patientRole><id extension=\"P" + id + "\"/>"
                + "<patient><id extension=\"ID" + id + "\"/><name>李四</name></patient></patientRole></recordTarget><participant><associatedEntity>"
                + "<scopingOrganization><name>" + department + "</name></scopingOrganization></associatedEntity></participant><component><structuredBody>"
                + "<component><section><entry><observation><code code=\"FSH\" displayName=\"卵泡刺激素\"/><value value=\"6.5\" unit=\"IU/L\"/></observation>"
                + "</entry><entry><observation><code code=\"LH\" displayName=\"黄体生成素\"/><value value=\"30.1\" unit=\"IU/L\"/></observation></entry>"
                + "</section></component></structuredBody></component></ClinicalDocument>";
    }

    /** 不带命名空间的 SOAP 调用: 参数名/值成对给出 */
    private String soap(String path, String operation, String... params) throws Exception {
        StringBuilder body = new StringBuilder("<").append(operation).append(">");
        // Parameters come as name/value pairs; an odd count makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            // Values are HTML-escaped, so XML or HL7 passed as a parameter travels as element text
            // instead of markup.
            body.append("<").append(params[i]).append(">").append(HtmlUtils.htmlEscape(params[i + 1], "UTF-8")).append("</").append(params[i]).append(">");
        }
        return soapEnvelope(path, body.append("</").append(operation).append(">").toString());
    }

    private String soapEnvelope(String path, String body) throws ServletException, java.io.IOException {
        // The servlet path and path info are set by hand because CXFServlet picks the endpoint
        // from the path info, for example /pushService or /test-h100055.
        MockHttpServletRequest request = new MockHttpServletRequest(webApplicationContext.getServletContext(), "POST", "/ws" + path);
        request.setServletPath("/ws");
        request.setPathInfo(path);
        request.setContentType("text/xml;charset=UTF-8");
        request.setCharacterEncoding("UTF-8");
        request.setContent(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The request goes straight to the initialised CXFServlet, not through mockMvc, which does
        // not route to it.
        cxfServlet.service(request, response);
        String reply = response.getContentAsString(StandardCharsets.UTF_8);
        // The reply is the assertion message, so a SOAP fault body is shown when the status is not
        // 200.
        assertEquals(200, response.getStatus(), reply);
        // 应答字符串中的 XML 以转义文本返回
        return HtmlUtils.htmlUnescape(reply);
    }

    /** SOAP 应答中的 HL7 文本 */
    private static String hl7Reply(String soapReply) {
        // The greedy DOTALL group takes everything between the first <send> and the last </send>;
        // if there are no such tags, the whole reply is returned.
        return soapReply.replaceAll("(?s).*<send>(.*)</send>.*", "$1");
    }

    private static String base64Reply(String soapReply) {
        // This is the same extraction as hl7Reply but for the Run element, whose content is Base64
        // and decoded as UTF-8.
        String encoded = soapReply.replaceAll("(?s).*<Run>(.*)</Run>.*", "$1");
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private long enqueued() {
        // The enqueue count is cumulative for the life of the broker, so tests compare it with a
        // value read earlier and not with zero.
        return dataQueue.getDestinationStatistics().getEnqueues().getCount();
    }

    private int count(String fromWhere, Object... args) {
        // The argument is joined after FROM, so it holds the table name and the WHERE clause, with
        // ? placeholders bound from args.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + fromWhere, Integer.class, args);
    }

    /** 数据处理器异步入库: 等到读到期望值或超时, 返回最后一次读到的值 */
    private static <T> T await(Supplier<T> read, T expected) throws InterruptedException {
        // The expected value is boxed, so an int is matched by Integer.equals, and waiting for 2
        // does not stop at a count of 1.
        return Await.until(read, expected::equals);
    }
}
