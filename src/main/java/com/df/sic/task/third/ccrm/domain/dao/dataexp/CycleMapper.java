package com.df.sic.task.third.ccrm.domain.dao.dataexp;

import com.df.spi.hospital.domain.common.vo.medicalhistory.cycle.CycleVO;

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
}
