// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import com.df.spi.hospital.domain.common.dto.FollicleDetectionDto;

import java.util.List;

import lombok.Data;

/**
 * 患者360视图
 */
@Data
public class ThreeSixZeroViewVo {
    /** 基本信息 */
    private List<PatientInfoVO> patientInfoList;
    /** 挂号 */
    private List<PatientRegistrationInfoVO> registrationInfoList;
    /** 门诊病历 */
    private List<ClinicMedicRecordVO> clinicMedicRecordList;
    /** 生殖就诊记录 */
    private List<FertilityRecordVO> fertilityRecordList;
    /** 检验报告 */
    private List<CommonLisReportVO> lisReportList;
    /** 检查报告 */
    private List<CommonLisReportVO> pacsReportList;
    /** 用药医嘱 */
    private List<MedicationAdviceVO> medicationAdviceList;
    /** 检查医嘱 */
    private List<MedicalExaminationVO> medicalExaminationList;
    /** 卵泡监测 */
    private List<FollicleDetectionDto> follicleDetectionList;
}
