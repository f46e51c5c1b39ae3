/*
 * Runs the PGT report flow end to end. Each test draws a PDF with iText and PUTs it to the report
 * server under a barcode. It then calls the analysis endpoint, which fetches every PDF of that
 * barcode and parses it into typed fields. The four titles used map to the pgtType values PGT-A,
 * PGT-SR, PGT-SRCHROMOSOMAL and PGT-M. single() and analysis() unwrap the response envelope, and
 * assertResult() compares one result row.
 */
package com.df.sic.task.third.ccrm.controller.pgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.util.StreamUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.common.exception.BusinessException;
import com.df.sic.task.third.ccrm.MockMvcTest;
import com.df.sic.task.third.ccrm.service.pgt.PgtService;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * PGT 报告: 按条码从报告服务取 PDF 地址, 下载并解析四类报告 (表格单元格以 || 分隔)
 * <p>
 * 测试 PDF 用 iText 生成, 字体为 pgt/report-font.ttf (文泉驿微米黑, Apache-2.0, 只含本类画进 PDF 的字符的子集)
 */
@SpringBootTest
class PGTControllerTest extends MockMvcTest {

    @Autowired
    private PgtService pgtService;

    /**
     * upload() keeps only the part before /lims/, so the configured URL must contain that segment
     * or indexOf returns -1 and substring throws.
     */
    @Value("${hospital.pgt.getPdf.url}")
    private String getPdfUrl;

    @Test
    void pgtAReportIsParsed() throws Exception {
        String code = "PGTA" + System.nanoTime();
        // Ages carry a 岁 suffix and the asserts expect the bare number, so 31岁 must come back as
        // 31. Dates come back as Date values and are compared by day. An extra line sits above the
        // title in this report only.
        upload(code, "1.pdf", pdf("某某医学检验所", "PGT-A分子遗传检测报告单",
                "申请单号||" + code + "||女方电话||13800000001",
                "女方姓名||王芳||年龄||31岁||采样日期||2024-03-01",
                "男方姓名||李强||年龄||33岁||收样日期||2024-03-02",
                "样本类型||囊胚滋养层细胞||检测方法||NGS",
                "检测项目||PGT-A||检测内容||23对染色体非整倍体",
                "结果信息",
                "样本名称||检测结果||结果解释||移植建议",
                "E1||46,XX||整倍体||可移植",
                "E2||47,XY,+16||16号染色体三体||不建议移植",
                "备注：本报告仅对所检样本负责"));

        JSONObject report = single(code, "PGT-A");
        assertEquals(code, report.getString("requestNo"));
        assertEquals("13800000001", report.getString("femalePhone"));
        assertEquals("王芳", report.getString("femaleName"));
        assertEquals("31", report.getString("femaleAge"));
        assertEquals("李强", report.getString("maleName"));
        assertEquals("33", report.getString("maleAge"));
        // day() formats the parsed Date back to yyyy-MM-dd, so any time-of-day part is ignored.
        assertEquals("2024-03-01", day(report, "samplingTime"));
        assertEquals("2024-03-02", day(report, "receiveTime"));
        assertEquals("囊胚滋养层细胞", report.getString("sampleType"));
        assertEquals("NGS", report.getString("testingMethod"));
        assertEquals("PGT-A", report.getString("testingItem"));
        assertEquals("23对染色体非整倍体", report.getString("testingContent"));
        JSONArray results = report.getJSONArray("results");
        // Only the two sample rows between the column header and the note line are returned; the
        // header and the note are not taken as results.
        assertEquals(2, results.size());
        assertResult(results.getJSONObject(1), "E2", "47,XY,+16", "16号染色体三体", "不建议移植");
    }

    @Test
    void pgtSrReportIsParsedWithItsIndication() throws Exception {
        String code = "PGTSR" + System.nanoTime();
        // This report has a 检测指征 line, which is read into testingIndication, and no 检测项目 line.
        upload(code, "1.pdf", pdf("PGT-SR分子遗传检测报告单",
                "女方姓名||陈静||年龄||29岁||采样日期||2024-04-10",
                "男方姓名||周伟||年龄||30岁||收样日期||2024-04-11",
                "检测指征||男方平衡易位携带者",
                "样本类型||囊胚滋养层细胞||检测方法||SNP芯片",
                "结果信息",
                "样本名称||检测结果||结果解释||移植建议",
                "E1||未见异常||染色体平衡||可移植",
                "备注：本报告仅对所检样本负责"));

        JSONObject report = single(code, "PGT-SR");
        assertEquals("陈静", report.getString("femaleName"));
        assertEquals("男方平衡易位携带者", report.getString("testingIndication"));
        assertEquals("SNP芯片", report.getString("testingMethod"));
        assertEquals(1, report.getJSONArray("results").size());
        assertResult(report.getJSONArray("results").getJSONObject(0), "E1", "未见异常", "染色体平衡", "可移植");
    }

    @Test
    void pgtSrChromosomalReportIsParsedWithBothKaryotypes() throws Exception {
        String code = "PGTSRC" + System.nanoTime();
        // The results header has only three columns, so recommendation is expected to stay null in
        // the asserted row.
        upload(code, "1.pdf", pdf("PGT-SR染色体分子遗传检测报告单",
                "女方姓名||赵敏||年龄||34岁||采样日期||2024-05-20",
                "男方姓名||孙磊||年龄||35岁||收样日期||2024-05-21",
                "女方核型||46,XX,t(2;5)(q21;q31)",
                "男方核型||46,XY",
                "检测项目||PGT-SR||检测内容||染色体结构重排",
                "结果信息",
                "样本名称||检测结果||结果解释",
                "E3||46,XX||染色体正常或平衡",
                "备注：本报告仅对所检样本负责"));

        JSONObject report = single(code, "PGT-SRCHROMOSOMAL");
        assertEquals("46,XX,t(2;5)(q21;q31)", report.getString("femaleNucleus"));
        assertEquals("46,XY", report.getString("maleNucleus"));
        assertEquals("染色体结构重排", report.getString("testingContent"));
        assertResult(report.getJSONArray("results").getJSONObject(0), "E3", "46,XX", "染色体正常或平衡", null);
    }

    @Test
    void pgtMReportTakesTheContentFromTheLineAfterItsHeading() throws Exception {
        String code = "PGTM" + System.nanoTime();
        // Here 检测内容 stands alone with its value on the next line, the rows follow a 检测结果 heading
        // instead of 结果信息, and a 【注释】 line closes the table.
        upload(code, "1.pdf", pdf("PGT-M植入前遗传学检测报告",
                "女方姓名||刘洋||年龄||28岁||采样日期||2024-06-01",
                "男方姓名||吴刚||年龄||29岁||收样日期||2024-06-02",
                "检测方法||SNP单体型分析",
                "检测内容",
                "HBB基因c.126_129del致病变异",
                "检测结果",
                "E1||未携带致病变异||正常||可移植",
                "E2||携带杂合致病变异||携带者||遗传咨询后决定",
                "【注释】检测结果仅供临床参考"));

        JSONObject report = single(code, "PGT-M");
        assertEquals("HBB基因c.126_129del致病变异", report.getString("testingContent"));
        assertEquals("SNP单体型分析", report.getString("testingMethod"));
        assertEquals("29", report.getString("maleAge"));
        assertEquals(2, report.getJSONArray("results").size());
        assertResult(report.getJSONArray("results").getJSONObject(1), "E2", "携带杂合致病变异", "携带者", "遗传咨询后决定");
    }

    @Test
    void everyReportOfTheBarcodeIsReturned() throws Exception {
        String code = "PGTX" + System.nanoTime();
        // Two PDFs under one barcode; the checks below expect them in the order 1.pdf, 2.pdf, each
        // typed by its own title.
        upload(code, "1.pdf", pdf("PGT-A分子遗传检测报告单", "女方姓名||王芳||年龄||31岁", "结果信息", "E1||46,XX||整倍体||可移植"));
        upload(code, "2.pdf", pdf("PGT-M植入前遗传学检测报告", "女方姓名||刘洋||年龄||28岁", "检测结果", "E1||未携带致病变异||正常||可移植"));

        JSONArray reports = analysis(code);
        assertEquals(2, reports.size());
        assertEquals("PGT-A", reports.getJSONObject(0).getString("pgtType"));
        assertEquals("PGT-M", reports.getJSONObject(1).getString("pgtType"));
    }

    @Test
    void reportServerRefusalIsRaisedWithItsMessage() {
        // Calls the service directly rather than through MockMvc: a barcode with nothing uploaded
        // makes it throw a BusinessException whose message starts with 未找到.
        assertTrue(assertThrows(BusinessException.class, () -> pgtService.getPgtInfo("NONE" + System.nanoTime())).getMessage().startsWith("未找到"));
    }

    /**
     * Asserts there is exactly one report of the expected type and returns its pgtInfo object.
     */
    private JSONObject single(String code, String type) throws Exception {
        JSONArray reports = analysis(code);
        assertEquals(1, reports.size());
        assertEquals(type, reports.getJSONObject(0).getString("pgtType"));
        return reports.getJSONObject(0).getJSONObject("pgtInfo");
    }

    /**
     * Requires HTTP 200 and an envelope code of 200, then returns the data array.
     */
    private JSONArray analysis(String code) throws Exception {
        String body = mockMvc.perform(get("/pgt/pdf/analysis/" + code)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        JSONObject response = JSON.parseObject(body);
        assertEquals(200, response.getIntValue("code"));
        return response.getJSONArray("data");
    }

    private static String day(JSONObject report, String field) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(report.getDate(field));
    }

    private static void assertResult(JSONObject result, String sample, String testing, String explain, String recommendation) {
        assertEquals(sample, result.getString("sampleName"));
        assertEquals(testing, result.getString("testingResult"));
        assertEquals(explain, result.getString("resultExplain"));
        assertEquals(recommendation, result.getString("recommendation"));
    }

    /** 出具报告: LIMS 把 PDF 放到报告服务上 */
    private void upload(String code, String name, byte[] pdf) throws IOException {
        // Everything from /lims/ onward is dropped, and the PDF goes to the remaining base plus
        // /lims/report/<code>/<name>.
        String base = getPdfUrl.substring(0, getPdfUrl.indexOf("/lims/"));
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/lims/report/" + code + "/" + name).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        // The body must be written and the stream closed before getResponseCode(), which completes
        // the request; the server has to answer 200.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(pdf);
        }
        assertEquals(200, conn.getResponseCode());
    }

    /** 每行的单元格 (以 || 分隔) 画在同一基线上, 相隔一段距离 */
    private static byte[] pdf(String... lines) throws Exception {
        byte[] fontBytes;
        // The font is a classpath resource; reading it into bytes lets createFont embed it under
        // the given name.
        try (InputStream in = PGTControllerTest.class.getResourceAsStream("/pgt/report-font.ttf")) {
            fontBytes = StreamUtils.copyToByteArray(in);
        }
        // IDENTITY_H with an embedded font is what lets the Chinese characters be drawn; the false
        // argument turns off font caching.
        BaseFont font = BaseFont.createFont("report-font.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED, false, fontBytes, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        PdfContentByte cb = writer.getDirectContent();
        // All lines go on one page: starting at y=800 and dropping 20 points per line, about 40
        // lines fit before y reaches 0.
        float y = 800;
        for (String line : lines) {
            float x = 40;
            // Each cell becomes its own text object at its own x, so no || is written into the
            // PDF; cells are separated only by horizontal space.
            for (String cell : line.split("\\|\\|")) {
                cb.beginText();
                cb.setFontAndSize(font, 10);
                cb.setTextMatrix(x, y);
                cb.showText(cell);
                cb.endText();
                // The next cell starts at least 80 points further on, or the cell's width plus a
                // 20-point gap if that is larger. For example, a 100-point-wide cell moves x from
                // 40 to 160.
                x += Math.max(80, font.getWidthPoint(cell, 10) + 20);
            }
            y -= 20;
        }
        document.close();
        return out.toByteArray();
    }
}
