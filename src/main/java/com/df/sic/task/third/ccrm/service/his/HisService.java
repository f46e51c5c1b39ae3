/*
 * Declares the operations the rest of the program uses to reach HIS data and actions. They cover
 * patients, outpatient records, registrations, medication advice, medicines and stock,
 * examinations, staff, drug and non-drug dictionaries, prescriptions, payments and reports. Many
 * data kinds follow one pattern: a process*QueueData method takes a BaseQuery and returns
 * ReportData, a save method stores value objects, and a get*List method reads them back by a
 * ReqCtrlRequestQuery. Prescription and registration calls return typed response entities from the
 * H100055 domain package or plain strings. Behaviour on empty or null input is left to each
 * implementation.
 */
package com.df.sic.task.third.ccrm.service.his;

import com.df.sic.task.third.ccrm.controller.hosp.req.PrescriptionRequest;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.impl.H100055.domain.EmergencyPrescriptionReq;
import com.df.spi.hospital.api.impl.H100055.domain.prescription.PrescriptionInfo;
import com.df.spi.hospital.api.impl.H100055.domain.response.EmergencyPrescriptionResponseEntity;
import com.df.spi.hospital.api.impl.H100055.domain.response.MetGmDrugResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.PrescriptionResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.RegisterWithdrawalResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.ReportTypeItemResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.UltrasoundInfo;
import com.df.spi.hospital.domain.common.dto.ReportData;
import com.df.spi.hospital.domain.common.query.BaseQuery;
import com.df.spi.hospital.domain.common.query.RegisterSupplementaryQuery;
import com.df.spi.hospital.domain.common.query.RegisterWithdrawalQuery;
import com.df.spi.hospital.domain.common.query.ReqCtrlRequestQuery;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.HisPersonnelVo;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.MedicineRepertoryVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;
import com.df.spi.hospital.domain.common.vo.OutpatientPaymentVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.domain.common.vo.PayMethodVo;
import com.df.spi.hospital.domain.common.vo.PrescriptionVO;
import com.df.spi.hospital.domain.common.vo.SDNonPharmaceuticalVO;

import java.util.Date;
import java.util.List;

/**
 * HIS对外接口
 */
public interface HisService {
    /**
     * Takes a BaseQuery and returns a list of ReportData; the other process*QueueData methods
     * share this shape for their own data kinds.
     */
    List<ReportData> processHisBaseReqQueueData(BaseQuery baseQuery);

    /**
     * 保存患者基本信息
     * @param patientInfoVO
     */
    void savePatientBaseInfo(PatientInfoVO patientInfoVO);

    /**
     * Accepts the same PatientInfoVO as savePatientBaseInfo but is a separate entry point, so
     * callers pick one of the two explicitly.
     */
    void saveH100075PatientBaseInfo(PatientInfoVO patientInfoVO);

    /**
     * Reads PatientInfoVO records selected by a ReqCtrlRequestQuery; the other get*List methods
     * taking this query type follow the same pattern.
     */
    List<PatientInfoVO> getPatientInfoVOList(ReqCtrlRequestQuery query);

    /**
     * Takes no filter at all, unlike the query-driven readers around it.
     */
    List<PatientInfoVO> getPatientIdEmpty();

    List<ReportData> processHisMrecReqQueueData(BaseQuery baseQuery);
    /**
     * 保存患者门诊病历
     * @param clinicMedicRecordVO
     */
    void savePatientMedicalRecord(ClinicMedicRecordVO clinicMedicRecordVO);

    List<ClinicMedicRecordVO> getClinicMedicRecordVOList(ReqCtrlRequestQuery query);

    /**
     * Same query and result types as getClinicMedicRecordVOList, offered as a separate variant, so
     * callers choose between them by name.
     */
    List<ClinicMedicRecordVO> getClinicMedicRecordVOListForShunDe(ReqCtrlRequestQuery query);

    List<ReportData> processHisRegisterQueueData(BaseQuery baseQuery);

    /**
     * Takes the time range as two strings rather than a BaseQuery; the interface fixes no date
     * format, so callers must match the implementation.
     */
    List<ReportData> processHisRegisterInfo(String startTime, String endTime);

    /**
     *保存患者列表信息
     * @param patientRegistrationInfoVOList
     */
    void savePatientRegisterationInfoList(List<PatientRegistrationInfoVO> patientRegistrationInfoVOList, String patientId, String hospitalCode);

    /**
     * 保存患者注册信息
     * @param patientRegistrationInfoVO
     */
    void savePatientRegisterationInfoByVisitNumber(PatientRegistrationInfoVO patientRegistrationInfoVO);

    /**
     * Reads back the registration records stored by the two registration save methods above,
     * filtered by a ReqCtrlRequestQuery.
     */
    List<PatientRegistrationInfoVO> getPatientRegistrationInfoVOList(ReqCtrlRequestQuery query);

    List<ReportData> processHisMedicationAdviceReqQueueData(BaseQuery baseQuery);

    /**
     * Stores one MedicationAdviceVO at a time, while the medicine methods below work on lists.
     */
    void saveMedicationAdviceInfo(MedicationAdviceVO medicationAdviceVO);

    List<MedicationAdviceVO> getMedicationAdviceVOList(ReqCtrlRequestQuery query);

    List<ReportData> processMedicineReqQueueData(BaseQuery baseQuery);

    /**
     * saveMedicineInfoList and updateMedicineInfoByDrugIdList take the same list type, so the
     * method name alone decides between insert and update.
     */
    void saveMedicineInfoList(List<MedicineVO> medicineVOList);

    List<MedicineVO> getMedicineVOList(ReqCtrlRequestQuery query);

    void updateMedicineInfoByDrugIdList(List<MedicineVO> medicineVOList);

    /**
     * 检查接口
     * @param baseQuery
     * @return
     */
    List<ReportData> processHisMedicalExaminationReqQueueData(BaseQuery baseQuery);

    /**
     * 保存检查信息
     * @param medicalExaminationVO
     */
    void saveMedicalExaminationInfo(MedicalExaminationVO medicalExaminationVO);

    /**
     * 获取检查列表
     * @param reqCtrlRequestQuery
     * @return
     */
    List<MedicalExaminationVO> getMedicalExaminationVOList(ReqCtrlRequestQuery reqCtrlRequestQuery);

    /**
     * 获取药品库存
     * @param pageNo
     * @param repertoryId
     * @param config
     * @return
     */
    List<ReportData> getMedicalRepertory(String pageNo, String repertoryId, InterfaceConfig config);

    /**
     * 保存药品库存
     * @param medicineRepertoryVOS
     */
    void saveMedicalRep(List<MedicineRepertoryVO> medicineRepertoryVOS);

    /**
     * 获取药品列表
     * @param reqCtrlRequestQuery
     * @return
     */
    List<MedicineRepertoryVO> getMedicalRepList(ReqCtrlRequestQuery reqCtrlRequestQuery);

    /**
     * 查询机构下所有人员信息
     * @return
     */
    List<HisPersonnelVo> getHisPersonnelList();

    /**
     * 查询支付方式
     * @return
     */
    List<PayMethodVo> getPayMethods(String hospitalId, String patientId, String visitNo);

    /**
     * 机构编码同步门诊医生号表数据
     * @param hisPersonnelVos
     */
    void saveBatchHisPersonnel(List<HisPersonnelVo> hisPersonnelVos);

    /**
     * 机构编码同步门诊医生号表数据
     * @param hisPersonnelVo
     */
    void updateHisPersonnnel(HisPersonnelVo hisPersonnelVo);

    /**
     * 机构编码同步门诊医生号表数据
     * @param userIds
     */
    void delBatchHisPersonnel(List<String> userIds);

    /**
     * 保存药品字典
     * @param medicineVOS
     */
    void saveSDFYDict(List<MedicineVO> medicineVOS);

    /**
     * 更新药品字典
     * @param medicineVO
     */
    void updateSDFYDict(MedicineVO medicineVO);
    /**
     * 删除药品字典
     * @param drugIdList
     */
    void deleteSDFYDict(List<String> drugIdList);

    /**
     * 同步非药品字典数据
     * @param sdNonPharmaceuticalVOList
     */
    void saveSDNoPharDict(List<SDNonPharmaceuticalVO> sdNonPharmaceuticalVOList);

    /**
     * 更新非药品字典
     * @param sdNonPharmaceuticalVO
     */
    void updateSDPharDict(SDNonPharmaceuticalVO sdNonPharmaceuticalVO);

    /**
     * 删除非药品字典
     * @param sdNonPharmaceuticalVOList
     */
    void deleteSDNoPharDict(List<String> sdNonPharmaceuticalVOList);

    /**
     * 获取非药品列表
     * @param reqCtrlRequestQuery
     * @return
     */
    List<SDNonPharmaceuticalVO> getNoMedicineList(ReqCtrlRequestQuery reqCtrlRequestQuery);

    /**
     * 无状态开方预审核
     * @param content
     */
    String statelessReviews(String content);

    /**
     * 说明书提交
     * @param medicineId
     * @param content
     * @return
     */
    String instructions(String medicineId, String content);

    /**
     * Creating and deleting an emergency prescription return the same
     * EmergencyPrescriptionResponseEntity type, so callers can check both results the same way.
     */
    EmergencyPrescriptionResponseEntity prescribeEmergencyPrescription(PrescriptionVO prescriptionVO);

    EmergencyPrescriptionResponseEntity deleteEmergencyPrescription(EmergencyPrescriptionReq emergencyPrescriptionReq);

    /**
     * Withdrawal and supplementary registration both return RegisterWithdrawalResponse, each
     * taking its own query type.
     */
    RegisterWithdrawalResponse sendRegisterWithdrawalBack(RegisterWithdrawalQuery registerWithdrawalQuery);

    RegisterWithdrawalResponse sendRegisterSupplementary(RegisterSupplementaryQuery registerSupplementaryQuery);

    /**
     * Stores payments as a list; getPaymentInfo and getOutPatientPayments read them back by
     * hospital code and a list of visit numbers.
     */
    void savePayment(List<OutpatientPaymentVO> outpatientPaymentVOList);

    /**
     * Narrows the lookup by patientId as well as hospitalCode and visit numbers, unlike
     * getOutPatientPayments, which takes no patient.
     */
    List<OutpatientPaymentVO> getPaymentInfo(String patientId, String hospitalCode, List<String> visitNoList);

    /**
     * 超声报告查询
     * @param date
     */
    List<UltrasoundInfo> getUltrasound(Date date);

    /**
     * Filters medicine stock by a single code string instead of a ReqCtrlRequestQuery.
     */
    List<MedicineRepertoryVO> getMedicalRepListByCode(String code);


    /**
     * The new id comes first and the old id second; both are strings, so swapped arguments still
     * compile. The boolean reports whether the change was made.
     */
    boolean tryUpdateHisBasePatientId(String newPatientId, String oldPatientId);

    /**
     * 获取报告类型项目
     * @return
     */
    List<ReportTypeItemResponse> getReportTypeItem();

    /**
     * Takes the drug as a free string and may return several matches.
     */
    List<MetGmDrugResponse> getMetGmDrug(String drug);

    /**
     * 门诊处方提交成功信息提交接口
     * @param prescriptionInfo
     * @return
     */
    PrescriptionResponse pushPrescription(PrescriptionInfo prescriptionInfo);

    /**
     * 撤销处方缴费信息提交接口
     * @param prescriptionNo
     * @return
     */
    PrescriptionResponse cancelPrescription(String prescriptionNo);

    /**
     * HIS处方提交接口
     * @param prescription
     * @return
     */
    String hisPrescriptionRequest(PrescriptionVO prescription);

    /**
     * 同步缴费状态
     * @param prescriptionRequest
     */
    void syncPaymentStatus(PrescriptionRequest prescriptionRequest);

    /**
     * 根据就诊(挂号)流水号查询门诊缴费信息
     * @param hospitalCode
     * @param visitNoList
     * @return
     */
    List<OutpatientPaymentVO> getOutPatientPayments(String hospitalCode, List<String> visitNoList);
}
