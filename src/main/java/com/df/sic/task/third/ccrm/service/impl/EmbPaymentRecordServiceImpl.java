/*
 * Passes embryo freezing payment records straight to EmbPaymentRecordMapper: it inserts a record,
 * lists records by a time window, and marks one record updated by id. Each method returns whatever
 * the mapper returns and adds no checks.
 */
package com.df.sic.task.third.ccrm.service.impl;

import com.df.sic.task.third.ccrm.domain.dao.dfsic.EmbPaymentRecordMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.EmbPaymentRecordDTO;
import com.df.sic.task.third.ccrm.domain.entity.freezing.EmbPaymentRecord;
import com.df.sic.task.third.ccrm.service.EmbPaymentRecordService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 胚胎冻存缴费记录
 */
@Service
public class EmbPaymentRecordServiceImpl implements EmbPaymentRecordService {

    @Autowired
    private EmbPaymentRecordMapper embPaymentRecordMapper;

    @Override
    public int inserEmbPaymentRecord(EmbPaymentRecord embPaymentRecord) {
        return embPaymentRecordMapper.inserEmbPaymentRecord(embPaymentRecord);
    }

    /**
     * 调用方传入 (开始时间, 结束时间)
     */
    @Override
    public List<EmbPaymentRecordDTO> selectEmbPaymentRecordList(String startTime, String endTime) {
        return embPaymentRecordMapper.selectEmbPaymentRecordList(startTime, endTime);
    }

    @Override
    public int updateEmbPaymentRecordById(String id) {
        // The update time comes from the application clock, not from the database.
        return embPaymentRecordMapper.updateEmbPaymentRecordById(id, new Date());
    }
}
