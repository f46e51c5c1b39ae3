// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.df.spi.hospital.api.MqDataParser;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.api.common.util.XmlDataParser;
import com.df.spi.hospital.domain.common.query.DiagnosisQuery;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.FrozenPaymentRecordVO;
import com.df.spi.hospital.domain.common.vo.HisPersonnelVo;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.MedicineRepertoryVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;
import com.df.spi.hospital.domain.common.vo.OutpatientPaymentVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.domain.common.vo.SDNonPharmaceuticalVO;

/**
 * 通用解析: JSON 报文(直连返回的行, 列名即字段名)按字段名映射; HL7 v2 报文 (MSH 段开头) 见 Hl7v2Parser;
 * XML 报文按 InterfaceConfig.voXpathConfig 映射, 没有配置时用标准报文的内置映射 (StandardXmlMappings).
 * 检验/检查/微生物的 JSON 行为"报告头+一个项目", 按 inspectionReportId 合并为报告及其项目列表
 */
public class CommonMqDataParser implements MqDataParser {

    @Override
    public List<PatientInfoVO> parseHisBaseReport(String type, String data, InterfaceConfig config) {
        if (Hl7v2Parser.isHl7(data)) {
            return Hl7v2Parser.patients(data);
        }
        return parse(data, config, PatientInfoVO.class);
    }

    @Override
    public List<ClinicMedicRecordVO> parsePatientRecordMr(String type, String data, InterfaceConfig config) {
        return parse(data, config, ClinicMedicRecordVO.class);
    }

    @Override
    public List<PatientRegistrationInfoVO> parseHisRegReport(String type, String data, InterfaceConfig config) {
        if (Hl7v2Parser.isHl7(data)) {
            return Hl7v2Parser.registrations(data);
        }
        return parse(data, config, PatientRegistrationInfoVO.class);
    }

    @Override
    public List<MedicationAdviceVO> parseMedicationAdviceInfo(String type, String data, InterfaceConfig config) {
        return parse(data, config, MedicationAdviceVO.class);
    }

    @Override
    public List<MedicalExaminationVO> parseMedicalExaminationInfo(String type, String data, InterfaceConfig config) {
        return parse(data, config, MedicalExaminationVO.class);
    }

    @Override
    public List<MedicineVO> parseMedicineReport(String type, String data, InterfaceConfig config) {
        return parse(data, config, MedicineVO.class);
    }

    @Override
    public List<MedicineVO> parseConsumables(String type, String data, InterfaceConfig config) {
        return parse(data, config, MedicineVO.class);
    }

    @Override
    public List<MedicineVO> parseMedicineSpec(String type, String data, InterfaceConfig config) {
        return parse(data, config, MedicineVO.class);
    }

    @Override
    public List<MedicineRepertoryVO> parseMedicineRepertory(String type, String data, InterfaceConfig config) {
        return parse(data, config, MedicineRepertoryVO.class);
    }

    @Override
    public List<CommonLisReportVO> parseLisReport(String type, String data, InterfaceConfig config) {
        return parseReports(data, config);
    }

    @Override
    public List<CommonLisReportVO> parsePacsReport(String type, String data, InterfaceConfig config) {
        return parseReports(data, config);
    }

    @Override
    public List<CommonLisReportVO> parseMicrobeReport(String type, String data, InterfaceConfig config) {
        return parseReports(data, config);
    }

    @Override
    public List<HisPersonnelVo> parseHisPersonnel(String type, String data, InterfaceConfig config) {
        return parse(data, config, HisPersonnelVo.class);
    }

    @Override
    public FrozenPaymentRecordVO parseFrozenPayment(String type, String data, InterfaceConfig config) {
        List<FrozenPaymentRecordVO> list = parse(data, config, FrozenPaymentRecordVO.class);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<SDNonPharmaceuticalVO> parseNonPharmaceutical(String type, String data, InterfaceConfig config) {
        return parse(data, config, SDNonPharmaceuticalVO.class);
    }

    @Override
    public List<OutpatientPaymentVO> parseOutpatientPayment(String type, String data, InterfaceConfig config) {
        return parse(data, config, OutpatientPaymentVO.class);
    }

    @Override
    public List<DiagnosisQuery> parseDiagnosis(String type, String data, InterfaceConfig config) {
        return parse(data, config, DiagnosisQuery.class);
    }

    protected <T> List<T> parse(String data, InterfaceConfig config, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        if (data == null || data.trim().isEmpty()) {
            return result;
        }
        String text = data.trim();
        if (text.startsWith("[")) {
            result.addAll(JSON.parseArray(text, clazz));
        } else if (text.startsWith("{")) {
            result.add(JSON.parseObject(text, clazz));
        } else {
            Map<String, Object> voXpathConfig = config == null ? null : config.getVoXpathConfig();
            if (voXpathConfig == null) {
                voXpathConfig = StandardXmlMappings.of(text, clazz);
            }
            if (voXpathConfig == null) {
                throw new SdkException(500, "XML报文缺少 voXpathConfig 配置");
            }
            result.addAll(XmlDataParser.parseList(voXpathConfig, text, clazz));
        }
        return result;
    }

    protected List<CommonLisReportVO> parseReports(String data, InterfaceConfig config) {
        if (Hl7v2Parser.isHl7(data)) {
            return Hl7v2Parser.reports(data);
        }
        if (data == null || !data.trim().startsWith("[")) {
            return parse(data, config, CommonLisReportVO.class);
        }
        Map<String, CommonLisReportVO> reports = new LinkedHashMap<>();
        JSONArray rows = JSON.parseArray(data.trim());
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String reportId = row.getString("inspectionReportId");
            CommonLisReportVO report = reports.get(reportId);
            if (report == null) {
                report = row.toJavaObject(CommonLisReportVO.class);
                report.setReportResultList(new ArrayList<>());
                reports.put(reportId, report);
            }
            if (row.containsKey("testingItemCode") || row.containsKey("testingItemName")) {
                report.getReportResultList().add(row.toJavaObject(CommonLisReportVO.LisReportResultVO.class));
            }
        }
        return new ArrayList<>(reports.values());
    }
}
