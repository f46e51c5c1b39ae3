/*
 * Declares calendar lookups. Cycle lists are fetched for a range given by start and end month, and
 * per-cycle records (observations, neonates, drug usage, recovery observations) are fetched by
 * cycle number. CalendarServiceImpl forwards each call unchanged to the mapper method with the
 * same name.
 */
package com.df.sic.task.third.ccrm.service.ccrm;

import com.df.sic.task.third.ccrm.domain.entity.calendar.DrugUsageRecord;
import com.df.sic.task.third.ccrm.domain.entity.calendar.FreshCycleInfo;
import com.df.sic.task.third.ccrm.domain.entity.calendar.FreshCycleObservationRecord;
import com.df.sic.task.third.ccrm.domain.entity.calendar.Neonate;
import com.df.sic.task.third.ccrm.domain.entity.calendar.RecoverCycleObservationRecord;
import com.df.sic.task.third.ccrm.domain.entity.calendar.RecoveryCycleInfo;

import java.util.List;

public interface CalendarService {
    List<FreshCycleInfo> getFreshcycleinfo(String startMonth, String endMonth);

    List<RecoveryCycleInfo> getRecoveryCycleInfo(String startMonth, String endMonth);

    List<FreshCycleObservationRecord> getIui(String cycleNumber);

    List<Neonate> getNeonate(String cycleNumber);

    List<DrugUsageRecord> getDrug(String cycleNumber);

    List<RecoverCycleObservationRecord> getFetembrec(String cycleNumber);
}
