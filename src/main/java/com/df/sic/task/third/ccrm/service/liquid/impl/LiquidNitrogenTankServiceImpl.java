/*
 * Implements the tank service by passing each call straight to LiquidMapper. Saving hands over the
 * whole list and returns the mapper's Integer result. Selection forwards the start and end time
 * strings unchanged.
 */
package com.df.sic.task.third.ccrm.service.liquid.impl;

import com.df.sic.task.third.ccrm.domain.dao.dfsic.LiquidMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.LiquidNitrogenTankDTO;
import com.df.sic.task.third.ccrm.service.liquid.LiquidNitrogenTankService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LiquidNitrogenTankServiceImpl implements LiquidNitrogenTankService {

    @Autowired
    LiquidMapper liquidMapper;

    @Override
    public Integer saveLiquidInfo(List<LiquidNitrogenTankDTO> tankDTOS) {
        return liquidMapper.saveLiquidData(tankDTOS);
    }

    @Override
    public List<LiquidNitrogenTankDTO> selectLiquidInfo(String startTime, String endTime) {
        return liquidMapper.getLiquidList(startTime,endTime);
    }
}
