/*
 * Declares the contract for saving a batch of liquid nitrogen tank records and reading them back
 * by a begin and end time.
 */
package com.df.sic.task.third.ccrm.service.liquid;

import com.df.sic.task.third.ccrm.domain.entity.dto.LiquidNitrogenTankDTO;

import java.util.List;

public interface LiquidNitrogenTankService {

    Integer saveLiquidInfo(List<LiquidNitrogenTankDTO> StorageLiquidList);

    List<LiquidNitrogenTankDTO> selectLiquidInfo(String beginTime, String endtime);
}
