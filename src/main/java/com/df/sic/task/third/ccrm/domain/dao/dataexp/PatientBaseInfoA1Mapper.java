package com.df.sic.task.third.ccrm.domain.dao.dataexp;

import com.df.spi.hospital.domain.common.vo.medicalhistory.PatientBaseInfoA1VO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 患者基本信息A1Mapper
 */
@Repository
public interface PatientBaseInfoA1Mapper {

    /**
     * 根据身份证号码获取患者基本信息
     *
     * @param credentialNumber 身份证号码
     * @return 患者基本信息
     */
    List<PatientBaseInfoA1VO> queryPatientBaseInfoA1VOByCredentialNumber(@Param("credentialNumber")String credentialNumber);

}
