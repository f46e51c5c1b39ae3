/*
 * Fetches genetic testing reports for a code and turns the text of their PDFs into structured
 * entities. getPgtInfo asks a configured HTTP endpoint for a JSON list of PDF locations, opens
 * each one over HTTP as a PdfReader, and passes each reader to parsePgt. parsePgt extracts every
 * page's text as lines, then runs four independent line scanners over the same lines, one each for
 * PGT-A, chromosomal PGT-SR, PGT-SR and PGT-M. Each scanner waits for its exact title line and
 * splits later lines on "||" into cells. Shared label-to-field helpers fill one PGTEntity from
 * those cells, and the scanner collects result rows once its results heading appears.
 */
package com.df.sic.task.third.ccrm.service.pgt.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.common.exception.BusinessException;
import com.df.sic.common.util.StringUtils;
import com.df.sic.common.util.date.DateUtils;
import com.df.sic.task.third.ccrm.domain.entity.pgt.PGTDTO;
import com.df.sic.task.third.ccrm.domain.entity.pgt.PGTEntity;
import com.df.sic.task.third.ccrm.service.pgt.PgtService;
import com.df.sic.task.third.ccrm.utils.HttpUtils;
import com.df.sic.task.third.ccrm.utils.SimpleTextExtractionStrategyCustom;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PgtServiceImpl implements PgtService {

    private static final Logger log = LoggerFactory.getLogger(PgtServiceImpl.class);

    /**
     * Endpoint that lists PDF locations for a code. The text after the colon is Spring's default
     * when the property is unset. getPdfReader replaces the literal {code} token with the
     * requested code, so a configured value without that token sends the same request for every
     * code.
     */
    @Value("${hospital.pgt.getPdf.url:http://203.0.113.10:8180/lims/NinBo/reportCallback?code={code}&field=barcode&username=example_user&password=PASSWORD_PLACEHOLDER}")
    // 获取pdf路径的接口
    private String getPdfUrl;

    @Override
    public List<PGTDTO> getPgtInfo(String code) {

        List<PdfReader> pdfReaders = this.getPdfReader(code);

        // An empty list means the endpoint listed no PDF locations or every one failed with an
        // IOException. Blank and non-200 responses already throw inside getPdfReader.
        if (pdfReaders == null || pdfReaders.size() == 0) {
            throw new BusinessException("PDF获取失败");
        }

        List<PGTDTO> pgtdtos = new ArrayList<>();
        // Readers are parsed in the order the endpoint listed them. A reader with no extracted
        // text gives null and adds nothing, so the combined list can be empty without any error.
        for (PdfReader pdfReader : pdfReaders) {
            List<PGTDTO> pgtdtosFromSingle = parsePgt(pdfReader);
            if (pgtdtosFromSingle != null) {
                pgtdtos.addAll(pgtdtosFromSingle);
            }
        }

        return pgtdtos;
    }

    /**
     * 访问接口获取pdf读取对象
     *
     * @param code
     * @return
     */
    private List<PdfReader> getPdfReader(String code) {
        log.info("获取pgt-pdf信息^code:{}", code);
        // The {code} token is replaced by the code and the GET is sent with no extra parameters. A
        // blank body stops with a BusinessException.
        String res = HttpUtils.doGet(getPdfUrl.replace("{code}", code), new HashMap<>());
        if (StringUtils.isBlank(res)) {
            log.error("请求获取PGT-PDF信息错误^code:{}", code);
            throw new BusinessException("请求失败或数据不存在");
        }
        JSONObject jsonObject = JSON.parseObject(res);

        // The JSON body's own code field must equal 200. Any other value raises the body's message
        // field as the exception text.
        if (200 != jsonObject.getInteger("code")) {
            String message = jsonObject.getString("message");
            log.error("请求获取PGT-PDF信息错误^res:{}", res);
            throw new BusinessException(message);
        }
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        List<PdfReader> pdfReaders = new ArrayList<>();
        // Each element of the data array is one PDF location. A location whose download or parse
        // throws an IOException is logged and skipped, so the returned list can be shorter than
        // the array.
        for (int i = 0; i < jsonArray.size(); i++) {
            String pdfUrl = jsonArray.getString(i);
            try {
                InputStream inputStream = getInputStreamFromUrl(pdfUrl);
                pdfReaders.add(new PdfReader(inputStream));
            } catch (IOException e) {
                log.error("pdf读取失败^pdfurl:{},msg:{},err:{}", pdfUrl, e.getMessage(), e.getStackTrace());
                e.printStackTrace();
            }
        }
        return pdfReaders;
    }

    /**
     * 将pdf的地址转换为输入流，便于pdf读取对象读取解析
     *
     * @param fileUrlString
     * @return
     * @throws IOException
     */
    private static InputStream getInputStreamFromUrl(String fileUrlString) throws IOException {
        String pdfUrl = "http://" + fileUrlString;
        log.info("请求pdfUrl:pdfUrl:{}", pdfUrl);
        URL url = new URL(pdfUrl);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET"); // 可选，默认是GET
        // The connection's raw stream is read by the PdfReader constructor in getPdfReader. An
        // HTTP error status surfaces here as an IOException, which the caller logs and skips.
        InputStream inputStream = connection.getInputStream();

        return inputStream;
    }

    /**
     * PGT结果解析入口
     *
     * @param pdfReader
     */
    private List<PGTDTO> parsePgt(PdfReader pdfReader) {
        // All four scanners see the same line list, and each returns null unless its own title
        // line occurs. A PDF holding several report types therefore yields one DTO per type, in
        // the fixed order A, chromosomal SR, SR, M.
        List<String> dataList = parseStringFromPdf(pdfReader);
        if (dataList.size() == 0) {
            return null;
        }
        List<PGTDTO> pgtdtos = new ArrayList<>();
        PGTEntity pgtA = parsePgtA(dataList);
        if (pgtA != null) {
            PGTDTO pgtdto = new PGTDTO();
            pgtdto.setPgtInfo(pgtA);
            pgtdto.setPgtType("PGT-A");
            pgtdtos.add(pgtdto);
        }

        PGTEntity pgtSrchromosomal = parsePgtSrchromosomal(dataList);
        if (pgtSrchromosomal != null) {
            PGTDTO pgtdto = new PGTDTO();
            pgtdto.setPgtInfo(pgtSrchromosomal);
            pgtdto.setPgtType("PGT-SRCHROMOSOMAL");
            pgtdtos.add(pgtdto);
        }
        PGTEntity pgtSr = parsePgtSr(dataList);
        if (pgtSr != null) {
            PGTDTO pgtdto = new PGTDTO();
            pgtdto.setPgtInfo(pgtSr);
            pgtdto.setPgtType("PGT-SR");
            pgtdtos.add(pgtdto);
        }

        PGTEntity pgtM = parsePgtM(dataList);
        if (pgtM != null) {
            PGTDTO pgtdto = new PGTDTO();
            pgtdto.setPgtInfo(pgtM);
            pgtdto.setPgtType("PGT-M");
            pgtdtos.add(pgtdto);
        }
        return pgtdtos;
    }

    /**
     * 解析PGT-M检测信息
     *
     * @param dataList
     * @return
     */
    private PGTEntity parsePgtM(List<String> dataList) {
        // Scans from the exact PGT-M title to the first line starting with the notes marker 【注释】
        // and fills one entity. Lines before the title are ignored, and the entity is returned
        // only if the title was seen.
        PGTEntity pgtEntity = new PGTEntity();
        List<PGTEntity.Result> results = new ArrayList<>();
        pgtEntity.setResults(results);
        // 开始解析标志
        boolean start = false;
        // 解析报告结果标志
        boolean resultStart = false;
        // 下次是检测内容
        boolean nextIsTestingContent = false;

        for (String data : dataList) {
            data = data.trim();

            if ("PGT-M植入前遗传学检测报告".equals(data)) {
                start = true;
            }
            // 未开始，则继续循环
            if (!start) {
                continue;
            }
            if ("检测结果".equals(data)) {
                resultStart = true;
            }
            // 过程解析结束
            if (data.startsWith("【注释】")) {
                break;
            }
            String[] dataArr = data.split("\\|\\|");
            this.parsePgtCommInfo(data, dataArr, pgtEntity);
            // This pending check runs before the label test below, so the label line itself is
            // never taken as content. If a line starts with the testing-content label but
            // parseTestingContent found no cell after it, for example a line of just that label,
            // content stays null. The following line is then stored whole as the content.
            if (nextIsTestingContent) {
                pgtEntity.setTestingContent(data);
                nextIsTestingContent = false;
            }
            // 检测内容
            if (data.startsWith("检测内容") && pgtEntity.getTestingContent() == null) {
                nextIsTestingContent = true;
            }
            // After the results heading every line is tried as a result row. The heading itself
            // and any line with fewer than three cells yield null and are dropped.
            if (resultStart) {
                PGTEntity.Result result = parseTestingResult(dataArr);
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return start ? pgtEntity : null;
    }

    /**
     * 解析PGTSr类型的报告
     *
     * @param dataList
     * @return
     */
    private PGTEntity parsePgtSr(List<String> dataList) {
        // Same scan as parsePgtM, but bounded by the PGT-SR title and the first line starting with
        // the remarks marker 备注：. Results start at the result-information heading.
        PGTEntity pgtEntity = new PGTEntity();
        List<PGTEntity.Result> results = new ArrayList<>();
        pgtEntity.setResults(results);
        // 开始解析标志
        boolean start = false;
        // 解析结果信息标志
        boolean resultStart = false;

        for (String data : dataList) {
            data = data.trim();

            if ("PGT-SR分子遗传检测报告单".equals(data)) {
                start = true;
            }
            if (!start) {
                continue;
            }
            if ("结果信息".equals(data)) {
                resultStart = true;
            }
            if (start && data.startsWith("备注：")) {
                break;
            }
            String[] dataArr = data.split("\\|\\|");
            this.parsePgtCommInfo(data, dataArr, pgtEntity);
            // The testing indication is taken from the second cell only. A line split as [label,
            // value] stores value, and a line holding just the label leaves it unset.
            if (data.startsWith("检测指征") && dataArr.length > 1) {
                pgtEntity.setTestingIndication(dataArr[1]);
            }
            // Table header rows that begin with the sample-name label are excluded here, and again
            // inside parseTestingResult.
            if (resultStart && !data.startsWith("样本名称")) {
                PGTEntity.Result result = parseTestingResult(dataArr);
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return start ? pgtEntity : null;
    }

    /**
     * 解析申请单号和女方电话
     */
    private void parseRequestNo(String[] dataArr, PGTEntity pgtEntity) {
        // Labels and values alternate across cells, so each label's value is the next cell.
        // Stopping one cell short of the end keeps i + 1 in range, and a label in the last cell is
        // ignored.
        for (int i = 0; i < dataArr.length - 1; i++) {
            String item = dataArr[i];
            // The request number needs an exact label match. Any cell that ends with the
            // female-phone label matches, so text before that label is allowed.
            if ("申请单号".equals(item)) {
                pgtEntity.setRequestNo(dataArr[i + 1]);
            } else if (item.endsWith("女方电话")) {
                pgtEntity.setFemalePhone(dataArr[i + 1]);
            }
        }
    }

    /**
     * 解析pdf文件读取后的关键字段
     *
     * @param data
     * @param dataArr
     * @param pgtEntity
     */
    private void parsePgtCommInfo(String data, String[] dataArr, PGTEntity pgtEntity) {
        // Only the first matching prefix is handled. A line starting with the testing-item label
        // goes to parseTestingItem, which also picks up a testing-content value on that line; such
        // a line never reaches parseTestingContent.
        if (data.startsWith("女方姓名")) {
            this.parseFemaleInfo(dataArr, pgtEntity);
        } else if (data.startsWith("男方姓名")) {
            this.parseMaleInfo(dataArr, pgtEntity);
        } else if (data.startsWith("样本类型")) {
            this.parseSampleInfo(dataArr, pgtEntity);
        } else if (data.startsWith("检测项目")) {
            this.parseTestingItem(dataArr, pgtEntity);
        } else if (data.startsWith("申请单号")) {
            this.parseRequestNo(dataArr, pgtEntity);
        } else if (data.startsWith("检测内容")) {
            this.parseTestingContent(dataArr, pgtEntity);
        } else if (data.startsWith("检测方法")) {
            this.parseTestingMethod(dataArr, pgtEntity);
        }
    }

    /**
     * 解析染色体重排的信息
     *
     * @param dataList
     * @return
     */
    private PGTEntity parsePgtSrchromosomal(List<String> dataList) {
        // Scans from the chromosomal PGT-SR title to the first remarks line. It also records the
        // female and male karyotypes from lines that start with their labels.
        PGTEntity pgtEntity = new PGTEntity();
        List<PGTEntity.Result> results = new ArrayList<>();
        pgtEntity.setResults(results);
        // 开始解析标志
        boolean start = false;
        // 解析结果信息标志
        boolean resultStart = false;

        for (String data : dataList) {
            data = data.trim();
            // Titles are compared exactly, so this title and the plain PGT-SR title never trigger
            // each other's scanner.
            if ("PGT-SR染色体分子遗传检测报告单".equals(data)) {
                start = true;
            }
            // 未开始，则下次循环
            if (!start) {
                continue;
            }
            if ("结果信息".equals(data)) {
                resultStart = true;
            }
            // 过程解析结束
            if (start && data.startsWith("备注：")) {
                break;
            }
            String[] dataArr = data.split("\\|\\|");
            this.parsePgtCommInfo(data, dataArr, pgtEntity);
            // 染色体核型
            if (data.startsWith("女方核型")) {
                parseFemaleNucleus(dataArr, pgtEntity);
            } else if (data.startsWith("男方核型")) {
                parseMaleNucleus(dataArr, pgtEntity);
            }
            if (resultStart && !data.startsWith("样本名称")) {
                PGTEntity.Result result = parseTestingResult(dataArr);
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return start ? pgtEntity : null;
    }

    /**
     * 解析男方核型
     *
     * @param dataArr
     * @param pgtEntity
     */
    private void parseMaleNucleus(String[] dataArr, PGTEntity pgtEntity) {
        // Only the second cell is stored. A line holding the label alone keeps the existing value.
        if (dataArr.length > 1) {
            pgtEntity.setMaleNucleus(dataArr[1]);
        }
    }

    /**
     * 解析女方核型
     *
     * @param dataArr
     * @param pgtEntity
     */
    private void parseFemaleNucleus(String[] dataArr, PGTEntity pgtEntity) {
        if (dataArr.length > 1) {
            pgtEntity.setFemaleNucleus(dataArr[1]);
        }
    }

    /**
     * 解析检测结果
     * 只有3，只有4
     *
     * @param dataArr
     * @return
     */
    private PGTEntity.Result parseTestingResult(String[] dataArr) {
        // A row needs at least three cells, read by position as sample name, result and
        // explanation. A fourth cell is the recommendation, and any further cells are ignored. For
        // example, a||b||c gives no recommendation, while a||b||c||d sets it to d.
        if (dataArr.length < 3 || dataArr[0].startsWith("样本名称")) {
            return null;
        }
        PGTEntity.Result result = new PGTEntity.Result();
        result.setSampleName(dataArr[0]);
        result.setTestingResult(dataArr[1]);
        result.setResultExplain(dataArr[2]);
        if (dataArr.length > 3) {
            result.setRecommendation(dataArr[3]);
        }
        return result;
    }

    /**
     * 解析检测项目和检测内容
     *
     * @param dataArr
     * @param pgtEntity
     */
    private void parseTestingItem(String[] dataArr, PGTEntity pgtEntity) {
        // Each later occurrence of a label overwrites the earlier one, so with repeated labels the
        // last value wins.
        for (int i = 0; i < dataArr.length - 1; i++) {
            String item = dataArr[i];
            if (item.equals("检测项目")) {
                pgtEntity.setTestingItem(dataArr[i + 1]);
            } else if (item.equals("检测内容")) {
                pgtEntity.setTestingContent(dataArr[i + 1]);
            }
        }

    }

    /**
     * Sets the content only when the testing-content label has a following cell. This lets
     * parsePgtM fall back to the next line when the label stands alone.
     */
    private void parseTestingContent(String[] dataArr, PGTEntity pgtEntity) {
        for (int i = 0; i < dataArr.length - 1; i++) {
            String item = dataArr[i];
            if (item.equals("检测内容")) {
                pgtEntity.setTestingContent(dataArr[i + 1]);
            }
        }
    }

    private void parseTestingMethod(String[] dataArr, PGTEntity pgtEntity) {
        for (int i = 0; i < dataArr.length - 1; i++) {
            String item = dataArr[i];
            if (item.equals("检测方法")) {
                pgtEntity.setTestingMethod(dataArr[i + 1]);
            }
        }
    }

    /**
     * 样本类型和检测方法
     *
     * @param dataArr
     * @param pgtEntity
     */
    private void parseSampleInfo(String[] dataArr, PGTEntity pgtEntity) {
        // A sample-type line may also carry the testing method, which is stored the same way
        // parseTestingMethod stores it.
        for (int i = 0; i < dataArr.length - 1; i++) {
            String item = dataArr[i];
            if (item.equals("样本类型")) {
                pgtEntity.setSampleType(dataArr[i + 1]);
            } else if (item.equals("检测方法")) {
                pgtEntity.setTestingMethod(dataArr[i + 1]);
            }
        }
    }

    /**
     * 解析女方信息
     *
     * @param dataArr
     * @param pgtEntity
     */
    private static void parseFemaleInfo(String[] dataArr, PGTEntity pgtEntity) {
        // The female name needs an exact label. Any cell ending in the age character counts as
        // age, with the unit 岁 stripped, so 32岁 becomes 32. Any cell ending in the date label is
        // parsed by DateUtils and stored as the sampling time.
        for (int i = 0; i < dataArr.length - 1; i++) {
            String item = dataArr[i];
            if ("女方姓名".equals(item)) {
                pgtEntity.setFemaleName(dataArr[i + 1]);
            } else if (item.endsWith("龄")) {
                pgtEntity.setFemaleAge(dataArr[i + 1].replace("岁", ""));
            } else if (item.endsWith("日期")) {
                Date date = DateUtils.parseDate(dataArr[i + 1]);
                pgtEntity.setSamplingTime(date);
            }
        }
    }

    /**
     * Mirrors parseFemaleInfo for the male line, but a date found here is stored as the receive
     * time instead of the sampling time.
     */
    private static void parseMaleInfo(String[] dataArr, PGTEntity pgtEntity) {
        for (int i = 0; i < dataArr.length - 1; i++) {
            String item = dataArr[i];
            if ("男方姓名".equals(item)) {
                pgtEntity.setMaleName(dataArr[i + 1]);
            } else if (item.endsWith("龄")) {
                pgtEntity.setMaleAge(dataArr[i + 1].replace("岁", ""));
            } else if (item.endsWith("日期")) {
                Date date = DateUtils.parseDate(dataArr[i + 1]);
                pgtEntity.setReceiveTime(date);
            }
        }
    }

    /**
     * 解析PGT-A检测信息
     *
     * @param dataList
     * @return
     */
    private PGTEntity parsePgtA(List<String> dataList) {
        // In the PGT-A layout, results can start at either the result-information or the
        // test-results heading. The scan ends at the first remarks line or hospital-address line,
        // whichever comes first.
        PGTEntity pgtEntity = new PGTEntity();
        List<PGTEntity.Result> results = new ArrayList<>();
        pgtEntity.setResults(results);
        // 开始解析标志
        boolean start = false;
        // 解析结果信息标志
        boolean resultStart = false;

        for (String data : dataList) {

            data = data.trim();
            if ("PGT-A分子遗传检测报告单".equals(data)) {
                start = true;
            }
            // 未开始，则下次循环
            if (!start) {
                continue;
            }
            if ("结果信息".equals(data) || "检测结果".equals(data)) {
                resultStart = true;
            }
            // 过程解析结束
            if (data.startsWith("备注：") || data.startsWith("医院地址")) {
                break;
            }
            String[] dataArr = data.split("\\|\\|");
            this.parsePgtCommInfo(data, dataArr, pgtEntity);
            // 解析报告结果
            if (resultStart) {
                PGTEntity.Result result = parseTestingResult(dataArr);
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return start ? pgtEntity : null;
    }

    /**
     * 从pdf中逐页读取文本内容，按行拆分为集合
     *
     * @param reader
     * @return
     */
    private List<String> parseStringFromPdf(PdfReader reader) {
        List<String> dataList = new ArrayList<>();
        int pageNum = reader.getNumberOfPages();
        // Pages are read from 1 through getNumberOfPages inclusive, because iText numbers pages
        // from 1. Lines are appended in page order, so a report section can continue across pages.
        for (int i = 1; i <= pageNum; i++) {
            String text = null;
            try {
                text = PdfTextExtractor.getTextFromPage(reader, i, new SimpleTextExtractionStrategyCustom());
                // Splitting keeps empty strings for blank lines between text, but the scanners
                // trim each line and an empty line matches no label.
                String[] dataArr = text.split("\\n");
                dataList.addAll(Arrays.asList(dataArr));
            } catch (IOException e) {
                // A page that fails extraction is logged and left out, while the other pages still
                // contribute. The scanners may then see an incomplete report.
                log.error("解析pdf错误^pageNum:{},err:{}", i, e.getStackTrace());
            }
        }
        return dataList;
    }

    public static void main(String[] args) throws Exception {
        String file = "D:\\sample\\report.pdf";
        PdfReader reader = new PdfReader(file);
    }
}
