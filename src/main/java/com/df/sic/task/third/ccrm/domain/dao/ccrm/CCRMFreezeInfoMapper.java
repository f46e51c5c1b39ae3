/*
 * MyBatis queries for freeze and thaw data. They return freeze or thaw records for a date, medical
 * card numbers for an order number or an out-date range, card XML rows, and couple names for a
 * record number. They also return a count and an embryo summary, both keyed by the woman's name
 * and id card and the man's name.
 */
package com.df.sic.task.third.ccrm.domain.dao.ccrm;

import com.df.sic.task.third.ccrm.domain.entity.FreezeDataInfo;
import com.df.sic.task.third.ccrm.domain.entity.ThwDataInfo;
import com.df.sic.task.third.ccrm.domain.entity.dto.EmbInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.ZslyBaseInfo;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100019.MedCardInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CCRMFreezeInfoMapper{

    List<FreezeDataInfo> selectFrzInfoByFrzDate(@Param("frzDate") String frzDate);

    //根据orderNo到CEASSGM里面查询对应的medcardid（里面可能有多个不同patient_id的住院号，但是medicalcardnumber 都是相同的）
    List<String> qryMedCardListByPatNo(@Param("patno") String OrderNo);

    List<String> qryMedCardListByOutDate(@Param("startDate") String outstartDate, @Param("endDate") String outendDate);

    List<MedCardInfo> getMedCardXml(@Param("relprimary") String relprimary);

    List<ThwDataInfo>   selectThwInfoByThwDate(@Param("thwDate") String thwDate);


    /**
     * The result is a boxed Integer, so it can be null when the statement yields no row; unbox it
     * with care.
     */
    Integer selectNum(@Param("womName") String womName, @Param("idCardNumWom")String idCardNumWom,
                      @Param("manName") String manName);

    EmbInfoDTO embryoCount(@Param("womName") String womName, @Param("idCardNumWom")String idCardNumWom,
                           @Param("manName") String manName);

    //根据患者id或者病历号获取信息
    ZslyBaseInfo getCoupleNames(@Param("medicalrecord") String medicalrecord);

}
