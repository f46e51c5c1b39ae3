/*
 * Carries a batch of monitoring alarm records as one request object; Lombok @Data generates its
 * accessors.
 */
package com.df.sic.task.third.ccrm.domain.entity.req;

import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringAlarmInfoDTO;
import lombok.Data;

import java.util.List;

@Data
public class MonitoringAlarmInfoReq {

    private List<MonitoringAlarmInfoDTO> monitoringAlarmInfoList;
}
