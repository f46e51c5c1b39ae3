/*
 * MyBatis mapper for calendar data, with two kinds of lookup: cycle listings over a month range,
 * and detail records for a single cycle. The two range methods take start and end month strings.
 * The four per-cycle methods each take one cycle number string. Every method returns a list, which
 * MyBatis leaves empty rather than null when no row matches.
 */
package com.df.sic.task.third.ccrm.domain.dao.ccrm;

import com.df.sic.task.third.ccrm.domain.entity.calendar.DrugUsageRecord;
import com.df.sic.task.third.ccrm.domain.entity.calendar.FreshCycleInfo;
import com.df.sic.task.third.ccrm.domain.entity.calendar.FreshCycleObservationRecord;
import com.df.sic.task.third.ccrm.domain.entity.calendar.Neonate;
import com.df.sic.task.third.ccrm.domain.entity.calendar.RecoverCycleObservationRecord;
import com.df.sic.task.third.ccrm.domain.entity.calendar.RecoveryCycleInfo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface CCRMCalendarMapper {


    List<FreshCycleInfo> getFreshcycleinfo(@Param("startMonth") String startMonth,
                                           @Param("endMonth") String endMonth);

    List<RecoveryCycleInfo> getRecoveryCycleInfo(@Param("startMonth") String startMonth,
                                                 @Param("endMonth") String endMonth);

    List<FreshCycleObservationRecord> getIui(@Param("cycleNumber") String cycleNumber);

    List<Neonate> getNeonate(@Param("cycleNumber") String cycleNumber);

    List<DrugUsageRecord> getDrug(@Param("cycleNumber") String cycleNumber);

    /**
     * This is the recovery-cycle counterpart of the observation lookup, keyed by cycle number in
     * the same way.
     */
    List<RecoverCycleObservationRecord> getFetembrec(@Param("cycleNumber") String cycleNumber);
}
