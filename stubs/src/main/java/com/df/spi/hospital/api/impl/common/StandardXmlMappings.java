// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.common;

import java.util.LinkedHashMap;
import java.util.Map;

import com.df.spi.hospital.api.common.util.XmlDataParser;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;

/**
 * 接口配置没有 voXpathConfig 时, 标准 XML 报文的内置映射 (格式同 voXpathConfig: 字段 -> XPath, "record" 为记录节点):
 * HL7 v3 共享文档 (根节点 ClinicalDocument) 的检验/检查报告; 集成平台 (HIP) 消息 (含 PATPatientID 节点) 的患者、挂号与医嘱;
 * 平台字典同步 (根节点 DATA, 含 TABLENAME, 每行一个 ROW) 的药品
 */
final class StandardXmlMappings {

    /** yyyyMMddHHmmss 属性值 -> yyyy-MM-dd HH:mm:ss, 没有时为空 */
    private static final String CDA_TIME = "substring(concat(substring(%1$s,1,4),'-',substring(%1$s,5,2),'-',substring(%1$s,7,2),' ',"
            + "substring(%1$s,9,2),':',substring(%1$s,11,2),':',substring(%1$s,13,2)), 1, 19 * boolean(%1$s))";

    private StandardXmlMappings() {
    }

    /** 该报文与 VO 的内置映射, 没有时为 null */
    static Map<String, Object> of(String xml, Class<?> clazz) {
        String root = XmlDataParser.buildDOMRoot(xml).getNodeName();
        if ("ClinicalDocument".equals(root) && clazz == CommonLisReportVO.class) {
            return cdaReport();
        }
        if ("DATA".equals(root) && clazz == MedicineVO.class) {
            return dictMedicine();
        }
        if (!xml.contains("<PATPatientID>")) {
            return null;
        }
        if (clazz == PatientInfoVO.class) {
            return hipPatient();
        }
        if (clazz == PatientRegistrationInfoVO.class) {
            return hipRegistration();
        }
        if (clazz == MedicationAdviceVO.class) {
            return hipMedicationAdvice();
        }
        if (clazz == MedicalExaminationVO.class) {
            return hipExamination();
        }
        return null;
    }

    private static Map<String, Object> cdaReport() {
        Map<String, Object> items = new LinkedHashMap<>();
        items.put(XmlDataParser.RECORD, ".//entry/observation");
        items.put("testingItemCode", "code/@code");
        items.put("testingItemName", "code/@displayName");
        items.put("testingItemValue", "value/@value | value/text()");
        items.put("testingItemValueUnit", "value/@unit");
        items.put("referenceValueRange", "referenceRange/observationRange/text");
        items.put("testItemResultFlag", "interpretationCode/@code");

        Map<String, Object> report = new LinkedHashMap<>();
        report.put(XmlDataParser.RECORD, "/ClinicalDocument");
        report.put("inspectionReportId", "id/@extension");
        report.put("inspectionReportCode", "code/@code");
        report.put("inspectionReportTitle", "title");
        report.put("inspectionReportTime", String.format(CDA_TIME, "effectiveTime/@value"));
        report.put("patientId", "recordTarget/patientRole/id[1]/@extension");
        report.put("medicalCardNumber", "recordTarget/patientRole/id[@root='2.16.156.10011.1.19']/@extension");
        report.put("patientName", "recordTarget/patientRole/patient/name");
        report.put("idCardNumber", "recordTarget/patientRole/patient/id/@extension");
        report.put("applyDepartment", "participant/associatedEntity/scopingOrganization/name");
        report.put("reportOperator", "author/assignedAuthor/assignedPerson/name");
        report.put("reportResultList", items);
        return report;
    }

    private static Map<String, Object> dictMedicine() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(XmlDataParser.RECORD, "//ROW");
        map.put("identification", "IDENTIFICATION");
        map.put("drugCoding", "DRUG_CODING");
        map.put("drugName", "DRUG_NAME");
        map.put("drugSpecifications", "DRUG_SPECIFICATIONS");
        map.put("doseUnit", "DOSE_UNIT");
        return map;
    }

    private static Map<String, Object> hipPatientFields(Map<String, Object> map) {
        map.put(XmlDataParser.RECORD, "(//*[PATPatientID])[1]");
        map.put("patientId", "PATPatientID");
        map.put("patientName", "PATName");
        map.put("medicalCardNumber", "PATHealthCardID");
        map.put("credentialNumber", "PATIdentityNum");
        map.put("gender", "PATSexDesc");
        map.put("birthday", "PATDob");
        map.put("phone", "PATTelephone");
        map.put("visitNumber", "PAADMVisitNumber");
        return map;
    }

    private static Map<String, Object> hipPatient() {
        Map<String, Object> map = hipPatientFields(new LinkedHashMap<>());
        map.put("genderCode", "PATSexCode");
        map.put("dwellingAddress", "PATAddress");
        return map;
    }

    private static Map<String, Object> hipRegistration() {
        Map<String, Object> map = hipPatientFields(new LinkedHashMap<>());
        map.put("departmentName", "PAADMDeptDesc");
        map.put("doctorName", "PAADMDocDesc");
        map.put("appointmentTime", "normalize-space(concat(PAADMStartDate, ' ', PAADMStartTime))");
        return map;
    }

    private static Map<String, Object> hipOrder(Map<String, Object> map) {
        map.put(XmlDataParser.RECORD, "//OEORIInfo");
        map.put("patientId", "PATPatientID");
        map.put("visitNumber", "PAADMVisitNumber");
        map.put("prescriptionNumber", "OEORIPrescNo");
        map.put("orderTime", "normalize-space(concat(OEORIStartDate, ' ', OEORIStartTime))");
        return map;
    }

    private static Map<String, Object> hipMedicationAdvice() {
        Map<String, Object> map = hipOrder(new LinkedHashMap<>());
        map.put("drugCode", "OEORIARCItmMastCode");
        map.put("drugName", "OEORIARCItmMastDesc");
        map.put("drugSpecifications", "OEORISpecification");
        map.put("dosage", "normalize-space(concat(OEORIDoseQty, OEORIDoseUnitDesc))");
        map.put("frequency", "OEORIFreqDesc");
        return map;
    }

    private static Map<String, Object> hipExamination() {
        Map<String, Object> map = hipOrder(new LinkedHashMap<>());
        map.put("checkId", "OEORIOrderItemID");
        map.put("checkName", "OEORIARCItmMastDesc");
        map.put("executePlace", "OEORIRecDeptDesc");
        return map;
    }
}
