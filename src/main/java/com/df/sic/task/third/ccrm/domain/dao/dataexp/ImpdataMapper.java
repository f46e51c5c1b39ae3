/*
 * Two MyBatis queries that yield DataInfoVO lists, one keyed by cycle number and one keyed by
 * patient id.
 */
package com.df.sic.task.third.ccrm.domain.dao.dataexp;

import com.df.spi.hospital.domain.common.vo.medicalhistory.datainfo.DataInfoVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 用药包Mapper
 */
@Repository
public interface ImpdataMapper {


    /**
     * The Java argument number is bound under the name cycleNumber.
     */
    List<DataInfoVO> queryDataInfoVOsByCycleNumber(@Param("cycleNumber") String number);

    List<DataInfoVO> queryDataInfoVOsByPatientId(@Param("patientId") String patientId);
}
