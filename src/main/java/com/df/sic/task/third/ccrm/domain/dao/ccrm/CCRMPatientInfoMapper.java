/*
 * MyBatis access to patient data: basic info for a list of patient ids, an insert of a VISINF row,
 * a code lookup from the man's and woman's credentials, sync info for a match request, and a
 * blacklist check by card number.
 */
package com.df.sic.task.third.ccrm.domain.dao.ccrm;

import com.df.sic.task.third.ccrm.controller.third.req.MatchSyncReq;
import com.df.sic.task.third.ccrm.domain.entity.PatientsBasicInfo;
import com.df.sic.task.third.ccrm.domain.entity.VISINF;
import com.df.spi.hospital.domain.common.dto.PatientSyncInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CCRMPatientInfoMapper{


    /**
     * 根据 患者id 查询患者的基本信息
     */
    List<PatientsBasicInfo> queryPatientIdCardNumbers(@Param("ids") List<String> ids);


    void insertIntoVISINF(@Param(value = "visinf") VISINF visinf);


    String queryFUFCOD(@Param("manCre") String manCre, @Param("womCre") String womCre);

    List<PatientSyncInfo> queryPatientSyncInfo(@Param("matchSyncReq") MatchSyncReq matchSyncReq);

    //黑名单查询
    List<String> selectFgpinf(@Param("patcod")String cardNumber);

}
