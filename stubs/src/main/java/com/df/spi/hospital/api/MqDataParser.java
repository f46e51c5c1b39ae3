// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api;

import java.util.List;

import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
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
 * 把医院系统返回(或推送)的报文解析成 VO; 参数均为 (数据类型, 报文, 该类型的 InterfaceConfig)
 */
public interface MqDataParser {

    List<PatientInfoVO> parseHisBaseReport(String type, String data, InterfaceConfig config);

    List<ClinicMedicRecordVO> parsePatientRecordMr(String type, String data, InterfaceConfig config);

    List<PatientRegistrationInfoVO> parseHisRegReport(String type, String data, InterfaceConfig config);

    List<MedicationAdviceVO> parseMedicationAdviceInfo(String type, String data, InterfaceConfig config);

    List<MedicalExaminationVO> parseMedicalExaminationInfo(String type, String data, InterfaceConfig config);

    List<MedicineVO> parseMedicineReport(String type, String data, InterfaceConfig config);

    List<MedicineVO> parseConsumables(String type, String data, InterfaceConfig config);

    List<MedicineVO> parseMedicineSpec(String type, String data, InterfaceConfig config);

    List<MedicineRepertoryVO> parseMedicineRepertory(String type, String data, InterfaceConfig config);

    List<CommonLisReportVO> parseLisReport(String type, String data, InterfaceConfig config);

    List<CommonLisReportVO> parsePacsReport(String type, String data, InterfaceConfig config);

    List<CommonLisReportVO> parseMicrobeReport(String type, String data, InterfaceConfig config);

    List<HisPersonnelVo> parseHisPersonnel(String type, String data, InterfaceConfig config);

    FrozenPaymentRecordVO parseFrozenPayment(String type, String data, InterfaceConfig config);

    List<SDNonPharmaceuticalVO> parseNonPharmaceutical(String type, String data, InterfaceConfig config);

    List<OutpatientPaymentVO> parseOutpatientPayment(String type, String data, InterfaceConfig config);

    List<DiagnosisQuery> parseDiagnosis(String type, String data, InterfaceConfig config);
}
