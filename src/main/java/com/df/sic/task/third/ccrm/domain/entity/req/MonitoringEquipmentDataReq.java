/*
 * Carries a batch of monitoring equipment data records as one request; Lombok @Data generates
 * accessors, equals and hashCode.
 */
package com.df.sic.task.third.ccrm.domain.entity.req;

import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringEquipmentDataDTO;
import lombok.Data;

import java.util.List;

@Data
public class MonitoringEquipmentDataReq {

    private List<MonitoringEquipmentDataDTO>  monitoringEquipmentDataList;
}
