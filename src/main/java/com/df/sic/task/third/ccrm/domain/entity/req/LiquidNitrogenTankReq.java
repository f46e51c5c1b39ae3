/*
 * Request carrying a list of liquid nitrogen tank records.
 */
package com.df.sic.task.third.ccrm.domain.entity.req;

import com.df.sic.task.third.ccrm.domain.entity.dto.LiquidNitrogenTankDTO;
import lombok.Data;

import java.util.List;

@Data
public class LiquidNitrogenTankReq {

   List<LiquidNitrogenTankDTO> liquidNitrogenTankDTOS;
}
