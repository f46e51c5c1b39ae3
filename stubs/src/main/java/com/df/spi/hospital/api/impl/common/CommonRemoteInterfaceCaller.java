// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.fastjson.JSON;
import com.df.spi.hospital.api.RemoteInterfaceCaller;
import com.df.spi.hospital.api.common.domain.common.config.DbInfo;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.domain.common.config.Method;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.api.common.util.ServiceCallerUtil;
import com.df.spi.hospital.api.impl.H100055.domain.CloudPharmacyDrug;
import com.df.spi.hospital.api.impl.H100055.domain.CloudPharmacyDrugRepertory;
import com.df.spi.hospital.api.impl.H100055.domain.response.MedicalAdviceCheck;
import com.df.spi.hospital.api.impl.H100055.domain.response.MedicationAdvice;
import com.df.spi.hospital.domain.common.dto.ReportData;
import com.df.spi.hospital.domain.common.query.ChiefComplaintQuery;
import com.df.spi.hospital.domain.common.query.CommonLisReportQuery;
import com.df.spi.hospital.domain.common.query.DiagnosisQuery;
import com.df.spi.hospital.domain.common.vo.GuideNoteVo;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.EscapeUtil;

/**
 * 通用取数: InterfaceConfig 有 dbInfo(jdbcUrl) 时直连数据库执行其 sql, 否则按 method 调用 WebService.
 * sql 中的 #{字段名} 与请求模板中的 #{字段名} / {字段名} 由查询对象/参数的同名值填充 (标识与时间窗口).
 * 直连的结果为行的 JSON 数组 (列名即 VO 字段名), WebService 的结果为起止标记之间的报文.
 * 模版填充 (fill) 与应答映射 (map) 也供各医院的调用器使用
 */
public class CommonRemoteInterfaceCaller implements RemoteInterfaceCaller {
    private static final Logger logger = LoggerFactory.getLogger(CommonRemoteInterfaceCaller.class);

    /** 应答中没有数据时的说明 */
    private static final String NO_REPLY = "医院接口无返回数据";

    private static final CommonMqDataParser PARSER = new CommonMqDataParser();

    private static final Pattern PARAM = Pattern.compile("#\\{(\\w+)}");

    /** 请求模版的占位符 #{名称} / {名称} */
    private static final Pattern PLACEHOLDER = Pattern.compile("(#?)\\{(\\w+)}");

    @Override
    public List<ReportData> getLisReport(CommonLisReportQuery query, InterfaceConfig config) {
        return reports(config, BeanUtil.beanToMap(query));
    }

    @Override
    public List<ReportData> getPacsReport(CommonLisReportQuery query, InterfaceConfig config) {
        return reports(config, BeanUtil.beanToMap(query));
    }

    @Override
    public List<ReportData> getMicrobeReport(CommonLisReportQuery query, InterfaceConfig config) {
        return reports(config, BeanUtil.beanToMap(query));
    }

    @Override
    public List<String> getHisPatient(ChiefComplaintQuery query, InterfaceConfig config) {
        return texts(config, BeanUtil.beanToMap(query));
    }

    @Override
    public List<String> getMedicationAdviceInfo(ChiefComplaintQuery query, InterfaceConfig config) {
        return texts(config, BeanUtil.beanToMap(query));
    }

    @Override
    public List<String> getMedicalExamination(ChiefComplaintQuery query, InterfaceConfig config) {
        return texts(config, BeanUtil.beanToMap(query));
    }

    @Override
    public List<String> getOutpatientPayment(ChiefComplaintQuery query, InterfaceConfig config) {
        return texts(config, BeanUtil.beanToMap(query));
    }

    @Override
    public List<String> getHisMedicalRecord(ChiefComplaintQuery query, InterfaceConfig config) {
        return texts(config, BeanUtil.beanToMap(query));
    }

    @Override
    public List<String> getHisRegister(ChiefComplaintQuery query, InterfaceConfig config) {
        return texts(config, BeanUtil.beanToMap(query));
    }

    @Override
    public List<String> getMedicine(ChiefComplaintQuery query, InterfaceConfig config) {
        return texts(config, BeanUtil.beanToMap(query));
    }

    @Override
    public List<String> getMedicineRepertory(String drugCode, String drugDeptCode, InterfaceConfig config) {
        return texts(config, params("drugCode", drugCode, "drugDeptCode", drugDeptCode));
    }

    @Override
    public List<GuideNoteVo> getInspectionGuideNotes(String clinicCode, String doctCode, InterfaceConfig config, String requestId) {
        return list(config, params("clinicCode", clinicCode, "doctCode", doctCode, "requestId", requestId), GuideNoteVo.class);
    }

    @Override
    public List<GuideNoteVo> getDrugGudieNotes(String clinicCode, String doctCode, String recipeSeq, InterfaceConfig config, String requestId) {
        return list(config, params("clinicCode", clinicCode, "doctCode", doctCode, "recipeSeq", recipeSeq, "requestId", requestId),
                GuideNoteVo.class);
    }

    @Override
    public List<MedicationAdvice> getMedicaltionAdvice(InterfaceConfig config, String medicalCardNumber, String idCardNumber,
                                                       String startTime, String endTime, String requestId) {
        return list(config, params("medicalCardNumber", medicalCardNumber, "idCardNumber", idCardNumber, "beginTime", startTime,
                "endTime", endTime, "requestId", requestId), MedicationAdvice.class);
    }

    @Override
    public List<MedicalAdviceCheck> getMecialAdviceCheck(InterfaceConfig config, String medicalCardNumber, String idCardNumber,
                                                         String startTime, String endTime, String requestId) {
        return list(config, params("medicalCardNumber", medicalCardNumber, "idCardNumber", idCardNumber, "beginTime", startTime,
                "endTime", endTime, "requestId", requestId), MedicalAdviceCheck.class);
    }

    @Override
    public List<DiagnosisQuery> getDiagnosis(String idCardNumber, List<String> patientIds, List<String> medicalCardNumbers,
                                             InterfaceConfig config) {
        return list(config, params("idCardNumber", idCardNumber, "patientIds", patientIds, "medicalCardNumbers", medicalCardNumbers),
                DiagnosisQuery.class);
    }

    @Override
    public List<CloudPharmacyDrugRepertory> getCloudPharmacyDrugRepertory(String requestId, InterfaceConfig config, List<String> drugLocalCodes) {
        return list(config, params("requestId", requestId, "drugLocalCodes", drugLocalCodes), CloudPharmacyDrugRepertory.class);
    }

    @Override
    public List<CloudPharmacyDrug> getCloudPharmacyDrug(String requestId, InterfaceConfig config) {
        return list(config, params("requestId", requestId), CloudPharmacyDrug.class);
    }

    @Override
    public boolean sendDiagnosis(DiagnosisQuery query, InterfaceConfig config) {
        Map<String, Object> params = BeanUtil.beanToMap(query);
        if (isDbLink(config)) {
            return update(config.getDbInfo().get(0), params) > 0;
        }
        return !ServiceCallerUtil.BLANK.equals(callWebService(config, params));
    }

    /** 一次查询的结果作为一条 ReportData (可变列表, 无数据时为空) */
    private List<ReportData> reports(InterfaceConfig config, Map<String, Object> params) {
        List<ReportData> result = new ArrayList<>();
        for (String text : texts(config, params)) {
            ReportData data = new ReportData();
            data.setType(config.getType());
            data.setData(text);
            result.add(data);
        }
        return result;
    }

    protected List<String> texts(InterfaceConfig config, Map<String, Object> params) {
        List<String> result = new ArrayList<>();
        if (isDbLink(config)) {
            List<Map<String, Object>> rows = query(config.getDbInfo().get(0), params);
            if (!rows.isEmpty()) {
                result.add(JSON.toJSONStringWithDateFormat(rows, "yyyy-MM-dd HH:mm:ss"));
            }
        } else {
            String text = callWebService(config, params);
            if (!ServiceCallerUtil.BLANK.equals(text)) {
                result.add(text);
            }
        }
        return result;
    }

    /** 一次取数的应答映射为 VO (见 map) */
    protected <T> List<T> list(InterfaceConfig config, Map<String, Object> params, Class<T> clazz) {
        return map(first(texts(config, params)), config, clazz);
    }

    protected static <T> T first(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** 第一条应答; 没有时为 empty 给出的对象, 其说明 (describe) 为 NO_REPLY */
    protected static <T> T firstOrNoReply(List<T> list, Supplier<T> empty, BiConsumer<T, String> describe) {
        T first = first(list);
        if (first == null) {
            first = empty.get();
            describe.accept(first, NO_REPLY);
        }
        return first;
    }

    /** 第一条应答; 没有时抛出 SdkException(500, "{action}失败: " + NO_REPLY) */
    protected static <T> T firstOrFail(List<T> list, String action) {
        T first = first(list);
        if (first == null) {
            throw new SdkException(500, action + "失败: " + NO_REPLY);
        }
        return first;
    }

    protected static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private boolean isDbLink(InterfaceConfig config) {
        check(config);
        return config.getDbInfo() != null && !config.getDbInfo().isEmpty() && config.getDbInfo().get(0).getJdbcUrl() != null
                && !config.getDbInfo().get(0).getJdbcUrl().isEmpty();
    }

    private void check(InterfaceConfig config) {
        if (config == null) {
            throw new SdkException(500, "未找到该数据类型的接口配置");
        }
        boolean hasMethod = config.getMethod() != null && !config.getMethod().isEmpty();
        boolean hasDb = config.getDbInfo() != null && !config.getDbInfo().isEmpty();
        if (!hasMethod && !hasDb) {
            throw new SdkException(500, "接口配置既无 dbInfo 也无 method: " + config.getType());
        }
    }

    private List<Map<String, Object>> query(DbInfo db, Map<String, Object> params) {
        try (Connection conn = connect(db); PreparedStatement ps = prepare(conn, db, params)) {
            List<Map<String, Object>> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int c = 1; c <= meta.getColumnCount(); c++) {
                        row.put(meta.getColumnLabel(c), rs.getObject(c));
                    }
                    rows.add(row);
                }
            }
            logger.info("直连查询返回{}行^url:{}", rows.size(), db.getJdbcUrl());
            return rows;
        } catch (Exception e) {
            throw new SdkException(500, "直连数据库查询失败:" + e.getMessage());
        }
    }

    private int update(DbInfo db, Map<String, Object> params) {
        try (Connection conn = connect(db); PreparedStatement ps = prepare(conn, db, params)) {
            return ps.executeUpdate();
        } catch (Exception e) {
            throw new SdkException(500, "直连数据库写入失败:" + e.getMessage());
        }
    }

    /** 语句中的 #{name} 由参数绑定 (见 bind) */
    private static PreparedStatement prepare(Connection conn, DbInfo db, Map<String, Object> params) throws SQLException {
        List<Object> values = new ArrayList<>();
        PreparedStatement ps = conn.prepareStatement(bind(db.getSql(), params, values));
        for (int i = 0; i < values.size(); i++) {
            ps.setObject(i + 1, values.get(i));
        }
        return ps;
    }

    private Connection connect(DbInfo db) throws Exception {
        if (db.getDriver() != null && !db.getDriver().isEmpty()) {
            Class.forName(db.getDriver());
        }
        return DriverManager.getConnection(db.getJdbcUrl(), db.getUserName(), db.getPassword());
    }

    /** #{name} -> ? (集合展开为 ?,?,...) */
    static String bind(String sql, Map<String, Object> params, List<Object> values) {
        if (sql == null || sql.trim().isEmpty()) {
            throw new SdkException(500, "接口配置的 dbInfo 没有 sql");
        }
        Matcher m = PARAM.matcher(sql);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            Object value = params.get(m.group(1));
            if (value instanceof Collection && !((Collection<?>) value).isEmpty()) {
                StringBuilder marks = new StringBuilder();
                for (Object item : (Collection<?>) value) {
                    marks.append(marks.length() == 0 ? "?" : ",?");
                    values.add(item);
                }
                m.appendReplacement(out, marks.toString());
            } else {
                values.add(value instanceof Collection ? null : value);
                m.appendReplacement(out, "?");
            }
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * 以参数填充第一个 Method 的 parameterTemplate (报文类型含 json 时按 JSON 转义, 否则按 XML 转义; rawFields 原样放入) 并调用,
     * 返回起止标记之间的文本
     */
    private String callWebService(InterfaceConfig config, Map<String, Object> params) {
        Method method = config.getMethod().get(0);
        boolean json = method.getContentType() != null && method.getContentType().toLowerCase().contains("json");
        String request = fill(method.getParameterTemplate(), json, params, rawFields());
        logger.debug("HIS请求报文^type:{},{}", config.getType(), request);
        return ServiceCallerUtil.dynamicCallWsSoap(method.getUrl(), method.getSoapAction(), method.getContentType(), method.getName(),
                request, method.getDataStartString(), method.getDataEndString());
    }

    /** 调用方已组好的 XML 报文字段 (填入模版时不转义); 通用实现没有 */
    protected Set<String> rawFields() {
        return Collections.emptySet();
    }

    /**
     * #{名称} 无值时为空串; {名称} 无值时保留原样 (模版里的普通花括号文本).
     * 有值时 JSON 报文做 JSON 字符串转义, XML 报文做 XML 转义; rawFields 是调用方已组好的 XML 报文字段, XML 报文中原样放入
     */
    protected static String fill(String template, boolean json, Map<String, Object> params, Set<String> rawFields) {
        Matcher m = PLACEHOLDER.matcher(template == null ? "" : template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(2);
            String replacement;
            if (params.containsKey(name)) {
                Object value = params.get(name);
                String text = value == null ? "" : String.valueOf(value);
                if (json) {
                    String quoted = JSON.toJSONString(text);
                    replacement = quoted.substring(1, quoted.length() - 1);
                } else {
                    replacement = rawFields.contains(name) ? text : EscapeUtil.escapeXml(text);
                }
            } else {
                replacement = m.group(1).isEmpty() ? m.group() : "";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** 应答文本映射为 VO, 同 CommonMqDataParser (JSON 按字段名, XML 按接口配置的 voXpathConfig); 空或 isBlack 时为空列表 */
    protected static <T> List<T> map(String text, InterfaceConfig config, Class<T> clazz) {
        return ServiceCallerUtil.BLANK.equals(text) ? new ArrayList<>() : PARSER.parse(text, config, clazz);
    }
}
