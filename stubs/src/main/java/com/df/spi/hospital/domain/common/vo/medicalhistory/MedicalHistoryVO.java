// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo.medicalhistory;

import com.df.spi.hospital.domain.common.vo.medicalhistory.json.d0insemination.D0InseminationJsonObj;
import com.df.spi.hospital.domain.common.vo.medicalhistory.json.embryoculture.EmbryoCultureJsonObj;
import com.df.spi.hospital.domain.common.vo.medicalhistory.json.followup.FollowUpJsonObj;
import com.df.spi.hospital.domain.common.vo.medicalhistory.json.monitoring.MonitoringJsonObj;

import lombok.Data;

/**
 * 病历信息
 */
@Data
public class MedicalHistoryVO {
    private D0InseminationJsonObj d0InseminationJsonObj;
    private EmbryoCultureJsonObj embryoCultureJsonObj;
    private FollowUpJsonObj followUpJsonObj;
    private MonitoringJsonObj monitoringJsonObj;
}
