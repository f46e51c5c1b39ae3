package com.df.sic.task.third.ccrm.service;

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

public interface CommonsService {
    /**
     * 保存xml数据
     *
     * @param data
     */
    void saveNewFile(DataQueueMessageDTO data);

    /**
     * 获取xml内容树
     *
     * @param xmlContent
     * @return
     */
    List<SaxFragmentContentHandler.SaxData> getXPaths(String xmlContent);


    /**
     * 根据就诊号获取患者信息
     *
     * @param query
     * @return
     */
    List<PatientInfoVO> patientInfo(ChiefComplaintQuery query);

    /**
     * 获取病历主要主诉图片
     *
     * @param query
     * @return
     */
    List<ClinicMedicRecordVO> patientRecordMr(ChiefComplaintQuery query);

    /**
     * 查询挂号信息
     *
     * @param chiefComplaintQuery
     * @return
     */
    List<PatientRegistrationInfoVO> registerInfo(ChiefComplaintQuery chiefComplaintQuery);

    /**
     * 查询LIS信息
     *
     * @param chiefComplaintQuery
     * @return
     */
    List<CommonLisReportVO> lisInfo(CommonLisReportQuery chiefComplaintQuery);

    /**
     * 查询PACS信息
     *
     * @param chiefComplaintQuery
     * @return
     */
    List<CommonLisReportVO> pacsInfo(CommonLisReportQuery chiefComplaintQuery);

    /**
     * 查询46、47医嘱信息
     *
     * @param chiefComplaintQuery
     * @return
     */
    List<MedicationAdviceVO> medicationAdviceInfo(ChiefComplaintQuery chiefComplaintQuery);

    /**
     * 查询检查信息
     *
     * @param chiefComplaintQuery
     * @return
     */
    List<MedicalExaminationVO> medicationExaminationInfo(ChiefComplaintQuery chiefComplaintQuery);

    /**
     * 查询用药情况(数据同检验检查)
     *
     * @param chiefComplaintQuery
     * @return
     */
    List<MedicineVO> medicineInfo(ChiefComplaintQuery chiefComplaintQuery);

    /**
     * 集团平台登录端口
     *
     * @param ssoQuery
     * @return
     */
    SsoVo SystemLogin(SsoQuery ssoQuery);

    /**
     * 集团平台登录验证端口
     *
     * @param ssoQuery
     * @return
     */
    SsoVo tokenVerificate(SsoQuery ssoQuery);

    /**
     * 集团平台注销端口
     *
     * @param ssoQuery
     * @return
     */
    SsoVo SystemLogout(SsoQuery ssoQuery);

    /**
     * 经济拒收常量
     *
     * @param data
     * @param <T>
     * @return
     */
    <T> ApiResponse<List<T>> getResponseCode(List<T> data);


    /**
     * 重试:重新调用doctor51的数据接收集团端接口
     *
     * @param requestNo
     * @param type
     * @param hospitalCode
     * @param flag
     */
    void retryHandleDataReceive(String requestNo, String type, String hospitalCode, Boolean flag);

    /**
     * 仿CCRM伪造lis信息
     *
     * @param patientId
     * @param reportNum
     * @param hospitalCode
     */
    void imitateCCRMReqLis(String patientId, String reportNum, String hospitalCode);

    /**
     * 屏蔽重复LIS的逻辑
     *
     * @param patientId
     * @param reportNum
     * @param hospitalCode
     */
    void imitateCCRMReqLis2(String patientId, String reportNum, String hospitalCode);


    /**
     * 通过本地接口获取患者的360视图
     *
     * @param patientId
     * @return
     */
    ThreeSixZeroViewVo get360View(String patientId, ChiefComplaintQuery query);


    /**
     * 通过就诊卡号和开始时间查询患者卵泡检测记录
     * @param patientid
     * @param startDate
     * @param endDate
     * @return
     */
    List<FollicleDetectionDto> getFollicleDetection(String patientid, String startDate, String endDate);

    /**
     * 查询不孕不育记录
     *
     * @param chiefComplaintQuery
     * @return
     */
    List<FertilityRecordVO> fertilityInfo(ChiefComplaintQuery chiefComplaintQuery);


    /**
     * 查询冻融记录表映射的医生列表信息
     *
     * @param patientId
     * @param hospitalCode
     */
    List<ThawTransplantCultureList> selectTransplantCultureList(String patientId, String hospitalCode);

}
