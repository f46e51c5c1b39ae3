package com.df.sic.task.third.ccrm.service.his.impl;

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
import com.df.sic.task.third.ccrm.service.his.HisService;
import org.springframework.stereotype.Service;

/** TEMPORARY SKELETON */
@Service
public class HisServiceImpl implements HisService {
    @Override
    public List<ReportData> processHisBaseReqQueueData(BaseQuery baseQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void savePatientBaseInfo(PatientInfoVO patientInfoVO) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveH100075PatientBaseInfo(PatientInfoVO patientInfoVO) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<PatientInfoVO> getPatientInfoVOList(ReqCtrlRequestQuery query) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<PatientInfoVO> getPatientIdEmpty() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ReportData> processHisMrecReqQueueData(BaseQuery baseQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void savePatientMedicalRecord(ClinicMedicRecordVO clinicMedicRecordVO) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ClinicMedicRecordVO> getClinicMedicRecordVOList(ReqCtrlRequestQuery query) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ClinicMedicRecordVO> getClinicMedicRecordVOListForShunDe(ReqCtrlRequestQuery query) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ReportData> processHisRegisterQueueData(BaseQuery baseQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ReportData> processHisRegisterInfo(String startTime, String endTime) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void savePatientRegisterationInfoList(List<PatientRegistrationInfoVO> patientRegistrationInfoVOList, String patientId, String hospitalCode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void savePatientRegisterationInfoByVisitNumber(PatientRegistrationInfoVO patientRegistrationInfoVO) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<PatientRegistrationInfoVO> getPatientRegistrationInfoVOList(ReqCtrlRequestQuery query) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ReportData> processHisMedicationAdviceReqQueueData(BaseQuery baseQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveMedicationAdviceInfo(MedicationAdviceVO medicationAdviceVO) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<MedicationAdviceVO> getMedicationAdviceVOList(ReqCtrlRequestQuery query) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ReportData> processMedicineReqQueueData(BaseQuery baseQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveMedicineInfoList(List<MedicineVO> medicineVOList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<MedicineVO> getMedicineVOList(ReqCtrlRequestQuery query) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateMedicineInfoByDrugIdList(List<MedicineVO> medicineVOList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ReportData> processHisMedicalExaminationReqQueueData(BaseQuery baseQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveMedicalExaminationInfo(MedicalExaminationVO medicalExaminationVO) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<MedicalExaminationVO> getMedicalExaminationVOList(ReqCtrlRequestQuery reqCtrlRequestQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ReportData> getMedicalRepertory(String pageNo, String repertoryId, InterfaceConfig config) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveMedicalRep(List<MedicineRepertoryVO> medicineRepertoryVOS) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<MedicineRepertoryVO> getMedicalRepList(ReqCtrlRequestQuery reqCtrlRequestQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<HisPersonnelVo> getHisPersonnelList() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<PayMethodVo> getPayMethods(String hospitalId, String patientId, String visitNo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveBatchHisPersonnel(List<HisPersonnelVo> hisPersonnelVos) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateHisPersonnnel(HisPersonnelVo hisPersonnelVo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delBatchHisPersonnel(List<String> userIds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveSDFYDict(List<MedicineVO> medicineVOS) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateSDFYDict(MedicineVO medicineVO) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteSDFYDict(List<String> drugIdList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveSDNoPharDict(List<SDNonPharmaceuticalVO> sdNonPharmaceuticalVOList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateSDPharDict(SDNonPharmaceuticalVO sdNonPharmaceuticalVO) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteSDNoPharDict(List<String> sdNonPharmaceuticalVOList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SDNonPharmaceuticalVO> getNoMedicineList(ReqCtrlRequestQuery reqCtrlRequestQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String statelessReviews(String content) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String instructions(String medicineId, String content) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EmergencyPrescriptionResponseEntity prescribeEmergencyPrescription(PrescriptionVO prescriptionVO) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EmergencyPrescriptionResponseEntity deleteEmergencyPrescription(EmergencyPrescriptionReq emergencyPrescriptionReq) {
        throw new UnsupportedOperationException();
    }

    @Override
    public RegisterWithdrawalResponse sendRegisterWithdrawalBack(RegisterWithdrawalQuery registerWithdrawalQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public RegisterWithdrawalResponse sendRegisterSupplementary(RegisterSupplementaryQuery registerSupplementaryQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void savePayment(List<OutpatientPaymentVO> outpatientPaymentVOList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<OutpatientPaymentVO> getPaymentInfo(String patientId, String hospitalCode, List<String> visitNoList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<UltrasoundInfo> getUltrasound(Date date) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<MedicineRepertoryVO> getMedicalRepListByCode(String code) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean tryUpdateHisBasePatientId(String newPatientId, String oldPatientId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ReportTypeItemResponse> getReportTypeItem() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<MetGmDrugResponse> getMetGmDrug(String drug) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PrescriptionResponse pushPrescription(PrescriptionInfo prescriptionInfo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PrescriptionResponse cancelPrescription(String prescriptionNo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String hisPrescriptionRequest(PrescriptionVO prescription) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void syncPaymentStatus(PrescriptionRequest prescriptionRequest) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<OutpatientPaymentVO> getOutPatientPayments(String hospitalCode, List<String> visitNoList) {
        throw new UnsupportedOperationException();
    }

}