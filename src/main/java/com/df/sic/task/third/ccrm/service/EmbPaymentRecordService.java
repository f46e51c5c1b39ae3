/*
 * Declares inserting an EmbPaymentRecord, listing DTOs filtered by hospital code and a start time
 * string, and updating one record by String id.
 */
package com.df.sic.task.third.ccrm.service;

import com.df.sic.task.third.ccrm.domain.entity.dto.EmbPaymentRecordDTO;
import com.df.sic.task.third.ccrm.domain.entity.freezing.EmbPaymentRecord;

import java.util.List;

public interface EmbPaymentRecordService {

    public int inserEmbPaymentRecord(EmbPaymentRecord embPaymentRecord);

    public List<EmbPaymentRecordDTO>selectEmbPaymentRecordList(String hospitalCode, String searchStartTime);

    int updateEmbPaymentRecordById(String id);
}
