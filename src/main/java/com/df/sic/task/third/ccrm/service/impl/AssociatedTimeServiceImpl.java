/*
 * Builds an unsaved AssociatedTime row that records, for one patient identity and report type,
 * when the report was produced. It stamps both the application time and the update time with the
 * current clock.
 */
package com.df.sic.task.third.ccrm.service.impl;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

import com.df.sic.task.third.ccrm.domain.entity.AssociatedTime;
import com.df.sic.task.third.ccrm.service.AssociatedTimeService;

import cn.hutool.core.date.DateUtil;

/**
 * associated_time: 患者(证件号+唯一标识)某类报告的最新报告时间
 */
@Service
public class AssociatedTimeServiceImpl implements AssociatedTimeService {

    @Override
    public AssociatedTime init(String idCardNumber, String uniqueIdentifier, String type, LocalDateTime reportTime) {
        AssociatedTime associatedTime = new AssociatedTime();
        associatedTime.setCredentialNumber(idCardNumber);
        associatedTime.setUniqueIdentifier(uniqueIdentifier);
        associatedTime.setDatatype(type);
        // DateUtil.date converts the LocalDateTime into a hutool DateTime, which is a
        // java.util.Date.
        associatedTime.setReportTime(DateUtil.date(reportTime));
        // There are two separate now() calls, so app time and update time can differ slightly.
        associatedTime.setAppTime(LocalDateTime.now());
        associatedTime.setUpdateTime(LocalDateTime.now());
        return associatedTime;
    }
}
