/*
 * Loads the patient pairs to sync through the mapper, then fills in the fingerprint lists for both
 * patient codes of each pair before returning the same list.
 */
package com.df.sic.task.third.ccrm.service.third.impl;

import com.df.sic.task.third.ccrm.controller.third.req.MatchSyncReq;
import com.df.sic.task.third.ccrm.domain.dao.ccrm.CCRMPatientInfoMapper;
import com.df.sic.task.third.ccrm.service.third.ThirdService;
import com.df.spi.hospital.domain.common.dto.PatientSyncInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ThirdServiceImpl implements ThirdService {

    @Autowired
    private CCRMPatientInfoMapper ccrmPatientInfoMapper;
    @Override
    public List<PatientSyncInfo> getMarryPatientInfo(MatchSyncReq req) {
        // The request goes straight to the mapper query, so any filtering it carries is applied
        // there.
        List<PatientSyncInfo> patientSyncInfos = ccrmPatientInfoMapper.queryPatientSyncInfo(req);
        // Each row costs two extra selectFgpinf queries, one per patient code, so 10 rows mean 1 +
        // 20 = 21 mapper calls; rows are changed in place.
        patientSyncInfos.forEach(patientSyncInfo -> {
            String patCodM = patientSyncInfo.getPatCod_M();
            String patCodW = patientSyncInfo.getPatCod_W();
            List<String> fgpinfW = ccrmPatientInfoMapper.selectFgpinf(patCodW);
            List<String> fgpinfM = ccrmPatientInfoMapper.selectFgpinf(patCodM);
            patientSyncInfo.setFingerprints_W(fgpinfW);
            patientSyncInfo.setFingerprints_M(fgpinfM);
        });
        return patientSyncInfos;
    }
}
