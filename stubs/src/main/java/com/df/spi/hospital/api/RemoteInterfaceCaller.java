// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api;

import java.util.List;

import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.impl.H100055.domain.CloudPharmacyDrug;
import com.df.spi.hospital.api.impl.H100055.domain.CloudPharmacyDrugRepertory;
import com.df.spi.hospital.api.impl.H100055.domain.response.MedicalAdviceCheck;
import com.df.spi.hospital.api.impl.H100055.domain.response.MedicationAdvice;
import com.df.spi.hospital.domain.common.dto.ReportData;
import com.df.spi.hospital.domain.common.query.ChiefComplaintQuery;
import com.df.spi.hospital.domain.common.query.CommonLisReportQuery;
import com.df.spi.hospital.domain.common.query.DiagnosisQuery;
import com.df.spi.hospital.domain.common.vo.GuideNoteVo;

/**
 * 向医院系统(HIS/LIS/PACS)取数; 如何访问由每种数据类型的 InterfaceConfig 决定
 */
public interface RemoteInterfaceCaller {

    List<ReportData> getLisReport(CommonLisReportQuery query, InterfaceConfig config);

    List<ReportData> getPacsReport(CommonLisReportQuery query, InterfaceConfig config);

    List<ReportData> getMicrobeReport(CommonLisReportQuery query, InterfaceConfig config);

    List<String> getHisPatient(ChiefComplaintQuery query, InterfaceConfig config);

    List<String> getMedicationAdviceInfo(ChiefComplaintQuery query, InterfaceConfig config);

    List<String> getMedicalExamination(ChiefComplaintQuery query, InterfaceConfig config);

    List<String> getOutpatientPayment(ChiefComplaintQuery query, InterfaceConfig config);

    List<String> getHisMedicalRecord(ChiefComplaintQuery query, InterfaceConfig config);

    List<String> getHisRegister(ChiefComplaintQuery query, InterfaceConfig config);

    List<String> getMedicine(ChiefComplaintQuery query, InterfaceConfig config);

    List<String> getMedicineRepertory(String drugCode, String drugDeptCode, InterfaceConfig config);

    List<GuideNoteVo> getInspectionGuideNotes(String clinicCode, String doctCode, InterfaceConfig config, String requestId);

    List<GuideNoteVo> getDrugGudieNotes(String clinicCode, String doctCode, String recipeSeq, InterfaceConfig config, String requestId);

    List<MedicationAdvice> getMedicaltionAdvice(InterfaceConfig config, String medicalCardNumber, String idCardNumber,
                                                String startTime, String endTime, String requestId);

    List<MedicalAdviceCheck> getMecialAdviceCheck(InterfaceConfig config, String medicalCardNumber, String idCardNumber,
                                                  String startTime, String endTime, String requestId);

    List<DiagnosisQuery> getDiagnosis(String idCardNumber, List<String> patientIds, List<String> medicalCardNumbers, InterfaceConfig config);

    List<CloudPharmacyDrugRepertory> getCloudPharmacyDrugRepertory(String requestId, InterfaceConfig config, List<String> drugLocalCodes);

    List<CloudPharmacyDrug> getCloudPharmacyDrug(String requestId, InterfaceConfig config);

    boolean sendDiagnosis(DiagnosisQuery query, InterfaceConfig config);
}
