/*
 * Saves a batch of liquid nitrogen tank records bound as datas and reads them back between two
 * time strings.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.sic.task.third.ccrm.domain.entity.dto.LiquidNitrogenTankDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface LiquidMapper {
    Integer saveLiquidData(@Param("datas") List<LiquidNitrogenTankDTO> datas);

    List<LiquidNitrogenTankDTO> getLiquidList(@Param("beginTime")String beginTime,@Param("endTime")String endTime);
}
