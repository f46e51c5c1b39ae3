package com.df.sic.task.third.ccrm.service.impl;

import com.df.sic.task.third.ccrm.domain.entity.ThawTransplantCultureList;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.utils.SaxFragmentContentHandler;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;
import com.df.spi.hospital.domain.common.dto.FollicleDetectionDto;
import com.df.spi.hospital.domain.common.query.ChiefComplaintQuery;
import com.df.spi.hospital.domain.common.query.CommonLisReportQuery;
import com.df.spi.hospital.domain.common.query.SsoQuery;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.FertilityRecordVO;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.domain.common.vo.SsoVo;
import com.df.spi.hospital.domain.common.vo.ThreeSixZeroViewVo;
import java.util.List;
import com.df.sic.task.third.ccrm.service.CommonsService;
import org.springframework.stereotype.Service;

/** TEMPORARY SKELETON */
@Service
public class CommonsServiceImpl implements CommonsService {
    @Override
    public void saveNewFile(DataQueueMessageDTO data) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SaxFragmentContentHandler.SaxData> getXPaths(String xmlContent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<PatientInfoVO> patientInfo(ChiefComplaintQuery query) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ClinicMedicRecordVO> patientRecordMr(ChiefComplaintQuery query) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<PatientRegistrationInfoVO> registerInfo(ChiefComplaintQuery chiefComplaintQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<CommonLisReportVO> lisInfo(CommonLisReportQuery chiefComplaintQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<CommonLisReportVO> pacsInfo(CommonLisReportQuery chiefComplaintQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<MedicationAdviceVO> medicationAdviceInfo(ChiefComplaintQuery chiefComplaintQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<MedicalExaminationVO> medicationExaminationInfo(ChiefComplaintQuery chiefComplaintQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<MedicineVO> medicineInfo(ChiefComplaintQuery chiefComplaintQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SsoVo SystemLogin(SsoQuery ssoQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SsoVo tokenVerificate(SsoQuery ssoQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SsoVo SystemLogout(SsoQuery ssoQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> ApiResponse<List<T>> getResponseCode(List<T> data) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void retryHandleDataReceive(String requestNo, String type, String hospitalCode, Boolean flag) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void imitateCCRMReqLis(String patientId, String reportNum, String hospitalCode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void imitateCCRMReqLis2(String patientId, String reportNum, String hospitalCode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ThreeSixZeroViewVo get360View(String patientId, ChiefComplaintQuery query) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<FollicleDetectionDto> getFollicleDetection(String patientid, String startDate, String endDate) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<FertilityRecordVO> fertilityInfo(ChiefComplaintQuery chiefComplaintQuery) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<ThawTransplantCultureList> selectTransplantCultureList(String patientId, String hospitalCode) {
        throw new UnsupportedOperationException();
    }

}