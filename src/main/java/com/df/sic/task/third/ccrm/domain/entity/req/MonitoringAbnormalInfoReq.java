/*
 * Request body wrapping a list of MonitoringAbnormalInfoDTO entries; Lombok @Data generates
 * accessors, equals, hashCode and toString.
 */
package com.df.sic.task.third.ccrm.domain.entity.req;

import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringAbnormalInfoDTO;
import lombok.Data;

import java.util.List;

@Data
public class MonitoringAbnormalInfoReq {
    
    private List<MonitoringAbnormalInfoDTO> monitoringAbnormalInfList;
}
