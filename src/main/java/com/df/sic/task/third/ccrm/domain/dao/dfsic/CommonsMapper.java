package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.sic.task.third.ccrm.domain.entity.ReceivedData;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.FertilityRecordVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CommonsMapper {


    /**
     * 新增原始报文
     *
     * @param receivedData 原始报文
     * @return 影响行数
     */
    int insertNewFile(ReceivedData receivedData);


    /**
     * 获取患者基本信息
     *
     * @param medicalCardNumber 就诊卡号
     * @return 患者基本信息集合
     */
    List<PatientInfoVO> selectPatientInfo(@Param("medicalCardNumber") String medicalCardNumber,
                                          @Param("idCardNumber") String idCardNumber,
                                          @Param("patientId") String patientId);


    /**
     * 获取患者门诊病历信息
     *
     * @param medicalCardNumber 就诊卡号
     * @param startTime         开始时间
     * @param endTime           结束时间
     * @return 门诊病历集合
     */
    List<ClinicMedicRecordVO> selectClinicMedicRecord(@Param("medicalCardNumber") String medicalCardNumber,
                                                      @Param("idCardNumber") String idCardNumber,
                                                      @Param("patientId") String patientId,
                                                      @Param("startTime") String startTime,
                                                      @Param("endTime") String endTime);


    /**
     * 新增检查报告数据
     *
     * @param commonLisReport 检查报告对象
     * @return 影响行数
     */
    int insertLisReport(CommonLisReportVO commonLisReport);


    /**
     * 更新检查报告数据
     *
     * @param commonLisReport 检查报告对象
     * @return 影响行数
     */
    int updateLisReport(CommonLisReportVO commonLisReport);


    /**
     * 根据 LisRequestNumber 获取检查报告数据
     *
     * @param lisRequestNumber 申请单号
     * @return 检查报告数据
     */
    List<CommonLisReportVO> selectLisReport(String lisRequestNumber);


    /**
     * 根据 LisRequestNumber 获取检查报告结果数据
     *
     * @param lisReportNumber 申请单号
     * @return 检查报告结果数据
     */
    List<CommonLisReportVO.LisReportResultVO> selectReportResult(String lisReportNumber);


    /**
     * 根据 LisRequestNumber 删除检查报告结果数据
     *
     * @param lisReportNumber 申请单号
     * @return 检查报告结果数据
     */
    int deleteReportResult(String lisReportNumber);


    /**
     * 插入检查报告结果数据
     *
     * @param results 报告结果
     * @return 影响行数
     */
    int insertReportResult(List<CommonLisReportVO.LisReportResultVO> results);


    /**
     * 获取生育力档案信息
     *
     * @param medicalCardNumber 就诊卡号
     * @return 生育力档案集合
     */
    List<FertilityRecordVO> selectFertilityInfo(@Param("medicalCardNumber") String medicalCardNumber,
                                                @Param("idCardNumber") String idCardNumber,
                                                @Param("patientId") String patientId);


    /**
     * 新增生育力档案信息
     *
     * @param fertilityRecords 生育力档案集合
     */
    void insertFertilityInfo(@Param("list") List<FertilityRecordVO> fertilityRecords);
}
