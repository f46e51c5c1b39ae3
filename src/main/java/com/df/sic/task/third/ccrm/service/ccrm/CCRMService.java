/*
 * Declares queries for freeze-data and thaw-data records by date, counts and embryo details looked
 * up by couple names and the woman's ID card number, the couple's names by record number, and
 * certificate records. CCRMServiceImpl answers them through mappers. Its getCoupleNames also
 * attaches a status code and a message.
 */
package com.df.sic.task.third.ccrm.service.ccrm;

import com.df.sic.task.third.ccrm.domain.entity.CACERT;
import com.df.sic.task.third.ccrm.domain.entity.FreezeDataInfo;
import com.df.sic.task.third.ccrm.domain.entity.ThwDataInfo;
import com.df.sic.task.third.ccrm.domain.entity.dto.EmbInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.ZslyBaseInfo;

import java.util.List;

public interface CCRMService {
    String getFreezeEmbSummaryInfo(String idCardNumWom, String idCardNumMan, String womName, String manName);

    List<FreezeDataInfo> getFrzInfoByFrzDate(String frzDate);

    List<ThwDataInfo> getThwInfoByThwDate(String thwDate);

    Integer selectNum(String womName, String idCardNumWom, String manName);

    EmbInfoDTO embryoCount(String womName, String idCardNumWom, String manName);

    ZslyBaseInfo getCoupleNames(String patientId);

    /**
     * The implementation treats the first argument as a medical card number and the second as a
     * patient id, passing both on in this order.
     */
    List<CACERT> getAllCACERT(String patientId, String patientId1);
}
