package com.df.sic.task.third.ccrm.domain.dao.dataexp;

import com.df.spi.hospital.domain.common.vo.medicalhistory.cycle.CycleVO;
import com.df.spi.hospital.domain.common.vo.medicalhistory.cycle.SearchCycleVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 周期Mapper
 */
@Repository
public interface CycleMapper {

    /**
     * 根据周期号获取周期信息
     *
     * @param number 周期号
     * @return 周期信息
     */
    CycleVO queryCycleVOByCycleNumber(@Param("cycleNumber") String number);

    /**
     * 根据患者ID获取其全部周期
     *
     * @param patientId 患者ID
     * @return 周期号列表
     */
    List<SearchCycleVO> querySearchCycleVOsByPatientId(@Param("patientId") String patientId);
}
