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

    /**
     * @param requestNo 证件号
     * @param userId    患者唯一标识
     * @param type      数据类型
     * @param today     报告时间
     */
    @Override
    public AssociatedTime init(String requestNo, String userId, String type, LocalDateTime today) {
        AssociatedTime associatedTime = new AssociatedTime();
        associatedTime.setCredentialNumber(requestNo);
        associatedTime.setUniqueIdentifier(userId);
        associatedTime.setDatatype(type);
        associatedTime.setReportTime(DateUtil.date(today));
        associatedTime.setAppTime(LocalDateTime.now());
        associatedTime.setUpdateTime(LocalDateTime.now());
        return associatedTime;
    }
}
