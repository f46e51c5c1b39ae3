/*
 * Declares the lookup that returns paired patient records, each ready to be synced to a third
 * party.
 */
package com.df.sic.task.third.ccrm.service.third;

import com.df.sic.task.third.ccrm.controller.third.req.MatchSyncReq;
import com.df.spi.hospital.domain.common.dto.PatientSyncInfo;

import java.util.List;

public interface ThirdService {

    /**
     * 查询 同步数据给第三方
     * @param matchSyncReq
     * @return
     */
    List<PatientSyncInfo> getMarryPatientInfo(MatchSyncReq matchSyncReq);

}
