// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.common;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;

/**
 * HL7 v2.x 报文 (ORU/OUL^R21 检验/微生物, ORU^R01 检查, ADT^A01/A08/A28/A31 患者) 的解析.
 * 报告: 每个 OBR 一份报告 (没有 OBR 时整条消息一份), 其后的 OBX 为结果项; 患者与挂号: PID/PV1
 */
final class Hl7v2Parser {

    private static final Pattern SEGMENT_START = Pattern.compile("^[A-Z][A-Z0-9]{2}\\|[\\s\\S]*");
    private static final Pattern LINE_BREAK = Pattern.compile("\\r\\n|\\r|\\n");

    private Hl7v2Parser() {
    }

    static boolean isHl7(String data) {
        return data != null && SEGMENT_START.matcher(data.trim()).matches();
    }

    // ---------------------------------------------------------------- 报告

    static List<CommonLisReportVO> reports(String data) {
        Message message = new Message(data);
        List<CommonLisReportVO> reports = new ArrayList<>();
        Segment pid = null;
        Segment pv1 = null;
        Segment orc = null;
        CommonLisReportVO current = null;
        for (Segment segment : message.segments) {
            switch (segment.name) {
                case "PID":
                    pid = segment;
                    pv1 = null;
                    orc = null;
                    current = null;
                    break;
                case "PV1":
                    pv1 = segment;
                    break;
                case "ORC":
                    orc = segment;
                    current = null;
                    break;
                case "OBR":
                    current = report(message, pid, pv1, orc, segment);
                    reports.add(current);
                    break;
                case "OBX":
                    if (current == null) {
                        current = report(message, pid, pv1, orc, null);
                        reports.add(current);
                    }
                    CommonLisReportVO.LisReportResultVO item = item(message, segment, current);
                    if (item != null) {
                        current.getReportResultList().add(item);
                        if (isBlank(current.getInspectionReportTime())) {
                            current.setInspectionReportTime(dateTime(message.value(segment, 14, 1)));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        for (CommonLisReportVO report : reports) {
            if (isBlank(report.getInspectionReportTime())) {
                report.setInspectionReportTime(dateTime(message.value(message.msh, 7, 1)));
            }
        }
        return reports;
    }

    private static CommonLisReportVO report(Message m, Segment pid, Segment pv1, Segment orc, Segment obr) {
        CommonLisReportVO report = new CommonLisReportVO();
        report.setReportResultList(new ArrayList<>());
        fillPatient(m, pid, pv1, report);
        String reportId = first(v(m, obr, 3, 1), v(m, obr, 2, 1), v(m, orc, 3, 1), v(m, orc, 2, 1), v(m, m.msh, 10, 1));
        report.setInspectionReportId(reportId);
        report.setInspectionReportCode(v(m, obr, 4, 1));
        report.setInspectionReportTitle(first(v(m, obr, 4, 2), v(m, obr, 4, 1)));
        report.setInspectionBarCode(first(v(m, obr, 2, 1), v(m, orc, 2, 1)));
        report.setSampleCode(v(m, obr, 15, 1));
        report.setSamplingTime(dateTime(v(m, obr, 7, 1)));
        report.setSampleReceptionTime(dateTime(v(m, obr, 14, 1)));
        report.setApplyTime(dateTime(first(v(m, obr, 6, 1), v(m, orc, 9, 1))));
        report.setApplyOperator(first(personName(m, obr, 16), personName(m, orc, 12)));
        report.setApplyDepartment(first(v(m, orc, 17, 2), v(m, orc, 17, 1), v(m, orc, 13, 1)));
        report.setExecutionDepartment(v(m, obr, 24, 1));
        report.setInspectorName(ndlName(m, obr, 34));
        report.setReportOperator(first(ndlName(m, obr, 32), ndlName(m, obr, 35)));
        report.setAuditTime(dateTime(first(v(m, obr, 32, 2), v(m, obr, 22, 1))));
        report.setInspectionReportTime(dateTime(v(m, obr, 22, 1)));
        return report;
    }

    private static void fillPatient(Message m, Segment pid, Segment pv1, CommonLisReportVO report) {
        report.setPatientId(patientId(m, pid));
        report.setPatientName(patientName(m, pid));
        report.setIdCardNumber(idCardNumber(m, pid));
        report.setMedicalCardNumber(identifier(m, pid, "MR"));
        report.setVisitType(v(m, pv1, 2, 1));
        report.setClinicNumber(v(m, pv1, 19, 1));
        report.setBedNumber(v(m, pv1, 3, 3));
    }

    private static CommonLisReportVO.LisReportResultVO item(Message m, Segment obx, CommonLisReportVO report) {
        String valueType = v(m, obx, 2, 1);
        String value = observationValue(m, obx, valueType);
        if ("RP".equalsIgnoreCase(valueType) && isBlank(value)) {
            return null;
        }
        CommonLisReportVO.LisReportResultVO item = new CommonLisReportVO.LisReportResultVO();
        item.setInspectionReportId(report.getInspectionReportId());
        item.setTestingItemSequenceNumber(v(m, obx, 1, 1));
        item.setTestingItemCode(v(m, obx, 3, 1));
        item.setTestingItemName(first(v(m, obx, 3, 2), v(m, obx, 3, 1)));
        item.setTestingItemValue(emptyToNull(value));
        item.setTestingItemValueUnit(first(v(m, obx, 6, 1), v(m, obx, 6, 2)));
        item.setReferenceValueRange(v(m, obx, 7, 1));
        item.setTestItemResultFlag(v(m, obx, 8, 1));
        return item;
    }

    /** OBX-5 (所有重复); 编码值 (CE/CWE) 取其文本 */
    private static String observationValue(Message m, Segment obx, String valueType) {
        String raw = obx.field(5);
        if (raw.isEmpty()) {
            return "";
        }
        boolean coded = "CE".equalsIgnoreCase(valueType) || "CWE".equalsIgnoreCase(valueType);
        StringBuilder text = new StringBuilder();
        for (String repetition : m.split(raw, m.repetition)) {
            String value;
            if (coded) {
                List<String> components = m.split(repetition, m.component);
                value = components.size() > 1 && !components.get(1).isEmpty() ? components.get(1) : components.get(0);
            } else {
                value = repetition;
            }
            value = m.unescape(value);
            if (!value.isEmpty()) {
                text.append(text.length() == 0 ? "" : "\n").append(value);
            }
        }
        return text.toString();
    }

    // ---------------------------------------------------------------- 患者与挂号

    /** 每个 PID 一位患者 (其后的 PV1 为就诊信息) */
    static List<PatientInfoVO> patients(String data) {
        Message m = new Message(data);
        List<PatientInfoVO> patients = new ArrayList<>();
        for (Segment[] visit : visits(m)) {
            Segment pid = visit[0];
            PatientInfoVO patient = new PatientInfoVO();
            patient.setPatientId(patientId(m, pid));
            patient.setPatientName(patientName(m, pid));
            patient.setMedicalCardNumber(identifier(m, pid, "MR"));
            patient.setCredentialNumber(idCardNumber(m, pid));
            patient.setGenderCode(v(m, pid, 8, 1));
            patient.setGender(genderText(v(m, pid, 8, 1)));
            patient.setBirthday(date(v(m, pid, 7, 1)));
            patient.setPhone(v(m, pid, 13, 1));
            patient.setDwellingAddress(v(m, pid, 11, 1));
            patient.setVisitNumber(v(m, visit[1], 19, 1));
            patients.add(patient);
        }
        return patients;
    }

    /** 每个 PID/PV1 一条挂号: 就诊号 PV1-19, 科室 PV1-3, 医生 PV1-7, 时间 PV1-44 */
    static List<PatientRegistrationInfoVO> registrations(String data) {
        Message m = new Message(data);
        List<PatientRegistrationInfoVO> registrations = new ArrayList<>();
        for (Segment[] visit : visits(m)) {
            Segment pid = visit[0];
            Segment pv1 = visit[1];
            PatientRegistrationInfoVO registration = new PatientRegistrationInfoVO();
            registration.setPatientId(patientId(m, pid));
            registration.setPatientName(patientName(m, pid));
            registration.setMedicalCardNumber(identifier(m, pid, "MR"));
            registration.setCredentialNumber(idCardNumber(m, pid));
            registration.setGender(genderText(v(m, pid, 8, 1)));
            registration.setBirthday(date(v(m, pid, 7, 1)));
            registration.setPhone(v(m, pid, 13, 1));
            registration.setVisitNumber(v(m, pv1, 19, 1));
            registration.setDepartmentName(first(v(m, pv1, 3, 1), v(m, pv1, 3, 4)));
            registration.setDoctorName(personName(m, pv1, 7));
            registration.setAppointmentTime(dateTime(first(v(m, pv1, 44, 1), v(m, m.msh, 7, 1))));
            registrations.add(registration);
        }
        return registrations;
    }

    /** PID 及其后的 PV1 (没有时为 null) */
    private static List<Segment[]> visits(Message m) {
        List<Segment[]> visits = new ArrayList<>();
        Segment[] current = null;
        for (Segment segment : m.segments) {
            if ("PID".equals(segment.name)) {
                current = new Segment[]{segment, null};
                visits.add(current);
            } else if ("PV1".equals(segment.name) && current != null && current[1] == null) {
                current[1] = segment;
            }
        }
        return visits;
    }

    private static String genderText(String code) {
        if ("F".equalsIgnoreCase(code)) {
            return "女";
        }
        if ("M".equalsIgnoreCase(code)) {
            return "男";
        }
        return code;
    }

    /** HL7 日期 -> yyyy-MM-dd */
    private static String date(String ts) {
        String dateTime = dateTime(ts);
        return dateTime != null && dateTime.length() >= 10 && digits(ts) != null ? dateTime.substring(0, 10) : dateTime;
    }

    // ---------------------------------------------------------------- 公共字段

    /** PID-3 中类型为 PI 的标识, 否则第一个标识, 再否则 PID-2 */
    private static String patientId(Message m, Segment pid) {
        return first(identifier(m, pid, "PI"), m.value(pid, 3, 1), m.value(pid, 2, 1));
    }

    /** 身份证: PID-3 中类型为 ID / NNCHN / NI 的标识, 否则 PID-19 */
    private static String idCardNumber(Message m, Segment pid) {
        return first(identifier(m, pid, "ID"), identifier(m, pid, "NNCHN"), identifier(m, pid, "NI"), m.value(pid, 19, 1));
    }

    private static String patientName(Message m, Segment pid) {
        String family = m.value(pid, 5, 1);
        String given = m.value(pid, 5, 2);
        String name = family + given;
        return name.isEmpty() ? null : name;
    }

    /** PID-3 各重复中标识类型 (第 5 组件) 为 typeCode 的标识号 */
    private static String identifier(Message m, Segment pid, String typeCode) {
        if (pid == null) {
            return null;
        }
        for (String repetition : m.split(pid.field(3), m.repetition)) {
            List<String> components = m.split(repetition, m.component);
            if (components.size() > 4 && typeCode.equalsIgnoreCase(components.get(4).trim()) && !components.get(0).isEmpty()) {
                return m.unescape(components.get(0));
            }
        }
        return null;
    }

    /** XCN: 编号^姓^名, 取姓名, 没有时取编号 */
    private static String personName(Message m, Segment segment, int field) {
        String name = m.value(segment, field, 2) + m.value(segment, field, 3);
        return name.isEmpty() ? emptyToNull(m.value(segment, field, 1)) : name;
    }

    /** NDL 第一组件 CNN: 编号&姓&名 */
    private static String ndlName(Message m, Segment segment, int field) {
        if (segment == null) {
            return null;
        }
        List<String> components = m.split(m.split(segment.field(field), m.repetition).get(0), m.component);
        List<String> parts = m.split(components.get(0), m.subcomponent);
        String name = (parts.size() > 1 ? parts.get(1) : "") + (parts.size() > 2 ? parts.get(2) : "");
        return emptyToNull(m.unescape(name.isEmpty() ? parts.get(0) : name));
    }

    /** HL7 TS (yyyyMMddHHmmss[.S][+zzzz]) -> yyyy-MM-dd HH:mm:ss */
    private static String dateTime(String ts) {
        String digits = digits(ts);
        if (digits == null) {
            return emptyToNull(ts);
        }
        if (digits.length() < 8) {
            return ts;
        }
        String time = (digits.length() > 8 ? digits.substring(8) : "") + "000000";
        return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8) + " "
                + time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
    }

    private static String digits(String ts) {
        if (ts == null || ts.trim().isEmpty()) {
            return null;
        }
        String value = ts.trim();
        int zone = Math.max(value.indexOf('+'), value.indexOf('-'));
        if (zone > 0) {
            value = value.substring(0, zone);
        }
        int fraction = value.indexOf('.');
        if (fraction > 0) {
            value = value.substring(0, fraction);
        }
        return value.matches("\\d+") ? value : null;
    }

    /** 字段值, 空时为 null */
    private static String v(Message m, Segment segment, int field, int component) {
        return emptyToNull(m.value(segment, field, component));
    }

    private static String first(String... values) {
        for (String value : values) {
            if (!isBlank(value)) {
                return value;
            }
        }
        return null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String emptyToNull(String value) {
        return isBlank(value) ? null : value;
    }

    // ---------------------------------------------------------------- HL7 结构

    /** 一段: 名称及按字段序号取的原始字段 (MSH 已对齐为 MSH-n) */
    private static final class Segment {
        private final String name;
        private final List<String> fields;

        private Segment(String name, List<String> fields) {
            this.name = name;
            this.fields = fields;
        }

        String field(int index) {
            return index >= 0 && index < fields.size() && fields.get(index) != null ? fields.get(index) : "";
        }
    }

    /** 一条消息: 分隔符取自 MSH, 段按行拆分 */
    private static final class Message {
        private char field = '|';
        private char component = '^';
        private char repetition = '~';
        private char escape = '\\';
        private char subcomponent = '&';
        private final List<Segment> segments = new ArrayList<>();
        private Segment msh;

        private Message(String text) {
            String data = text.trim();
            if (data.startsWith("MSH") && data.length() > 3) {
                field = data.charAt(3);
                String encoding = data.length() > 8 ? data.substring(4, 8) : "";
                if (encoding.length() == 4 && encoding.indexOf(field) < 0) {
                    component = encoding.charAt(0);
                    repetition = encoding.charAt(1);
                    escape = encoding.charAt(2);
                    subcomponent = encoding.charAt(3);
                }
            }
            for (String line : LINE_BREAK.split(data)) {
                String segmentText = line.trim();
                if (segmentText.length() < 3) {
                    continue;
                }
                List<String> values = split(segmentText, field);
                String name = values.get(0).trim();
                List<String> fields = new ArrayList<>();
                if ("MSH".equals(name)) {
                    // MSH-1 是字段分隔符本身, 拆分后的第 i 项为 MSH-(i+1)
                    fields.add(name);
                    fields.add(String.valueOf(field));
                    fields.addAll(values.subList(1, values.size()));
                } else {
                    fields.addAll(values);
                }
                Segment segment = new Segment(name, fields);
                if ("MSH".equals(name) && msh == null) {
                    msh = segment;
                }
                segments.add(segment);
            }
        }

        /** 字段第一重复的第 componentIndex 个组件 (1 起), 已去转义, 没有时为空串 */
        String value(Segment segment, int fieldIndex, int componentIndex) {
            if (segment == null) {
                return "";
            }
            String raw = split(segment.field(fieldIndex), repetition).get(0);
            List<String> components = split(raw, component);
            String value = componentIndex - 1 < components.size() ? components.get(componentIndex - 1) : "";
            return unescape(value).trim();
        }

        /** 按分隔符拆分 (分隔符在值里已转义), 至少返回一个元素 */
        List<String> split(String text, char separator) {
            List<String> parts = new ArrayList<>();
            int from = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == separator) {
                    parts.add(text.substring(from, i));
                    from = i + 1;
                }
            }
            parts.add(text.substring(from));
            return parts;
        }

        /** HL7 转义: \F\ \S\ \T\ \R\ \E\ \.br\ \Xhh..\ ; 高亮等格式序列去掉 */
        String unescape(String text) {
            if (text == null || text.indexOf(escape) < 0) {
                return text == null ? "" : text;
            }
            StringBuilder out = new StringBuilder();
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                int end = c == escape ? text.indexOf(escape, i + 1) : -1;
                if (end < 0) {
                    out.append(c);
                    i++;
                    continue;
                }
                String sequence = text.substring(i + 1, end);
                if ("F".equals(sequence)) {
                    out.append(field);
                } else if ("S".equals(sequence)) {
                    out.append(component);
                } else if ("T".equals(sequence)) {
                    out.append(subcomponent);
                } else if ("R".equals(sequence)) {
                    out.append(repetition);
                } else if ("E".equals(sequence)) {
                    out.append(escape);
                } else if (".br".equalsIgnoreCase(sequence)) {
                    out.append('\n');
                } else if (sequence.startsWith("X") && sequence.length() > 1) {
                    out.append(hex(sequence.substring(1)));
                } else if (!sequence.isEmpty() && !"H".equals(sequence) && !"N".equals(sequence)
                        && !sequence.startsWith("Z") && !sequence.startsWith(".")) {
                    // 不认识的序列原样保留
                    out.append(escape).append(sequence).append(escape);
                }
                i = end + 1;
            }
            return out.toString().replace("\r\n", "\n").replace('\r', '\n');
        }

        /** \Xhh..\ 十六进制字节 (去掉 00 填充字节) 按 UTF-8 解码 */
        private static String hex(String digits) {
            if (digits.length() % 2 != 0 || !digits.matches("[0-9A-Fa-f]+")) {
                return "";
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int i = 0; i < digits.length(); i += 2) {
                int b = Integer.parseInt(digits.substring(i, i + 2), 16);
                if (b != 0) {
                    bytes.write(b);
                }
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
