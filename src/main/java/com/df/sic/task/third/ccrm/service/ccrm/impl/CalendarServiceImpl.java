/*
 * Implements the calendar lookups as one-to-one pass-throughs to CCRMCalendarMapper. There is no
 * validation, conversion or caching. A null or malformed month or cycle number reaches the mapper
 * unchanged, and whatever the mapper returns, including null or an empty list, goes straight back
 * to the caller.
 */
package com.df.sic.task.third.ccrm.service.ccrm.impl;

import com.df.sic.task.third.ccrm.domain.dao.ccrm.CCRMCalendarMapper;
import com.df.sic.task.third.ccrm.domain.entity.calendar.DrugUsageRecord;
import com.df.sic.task.third.ccrm.domain.entity.calendar.FreshCycleInfo;
import com.df.sic.task.third.ccrm.domain.entity.calendar.FreshCycleObservationRecord;
import com.df.sic.task.third.ccrm.domain.entity.calendar.Neonate;
import com.df.sic.task.third.ccrm.domain.entity.calendar.RecoverCycleObservationRecord;
import com.df.sic.task.third.ccrm.domain.entity.calendar.RecoveryCycleInfo;
import com.df.sic.task.third.ccrm.service.ccrm.CalendarService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CalendarServiceImpl implements CalendarService {
    @Autowired
    private CCRMCalendarMapper ccrmCalendarMapper;

    @Override
    public List<FreshCycleInfo> getFreshcycleinfo(String startMonth, String endMonth) {
        // Both month bounds are passed in the order given. The mapper query decides whether they
        // are inclusive and what format it accepts.
        return ccrmCalendarMapper.getFreshcycleinfo(startMonth, endMonth);
    }

    @Override
    public List<RecoveryCycleInfo> getRecoveryCycleInfo(String startMonth, String endMonth) {
        return ccrmCalendarMapper.getRecoveryCycleInfo(startMonth, endMonth);
    }

    @Override
    public List<FreshCycleObservationRecord> getIui(String cycleNumber) {
        // The four per-cycle lookups below take only the cycle number, so records are selected by
        // that value alone.
        return ccrmCalendarMapper.getIui(cycleNumber);
    }

    @Override
    public List<Neonate> getNeonate(String cycleNumber) {
        return ccrmCalendarMapper.getNeonate(cycleNumber);
    }

    @Override
    public List<DrugUsageRecord> getDrug(String cycleNumber) {
        return ccrmCalendarMapper.getDrug(cycleNumber);
    }

    @Override
    public List<RecoverCycleObservationRecord> getFetembrec(String cycleNumber) {
        return ccrmCalendarMapper.getFetembrec(cycleNumber);
    }


}
