/*
 * Stores system log records sent as SysLogEvent. The event source is turned into a string, parsed
 * as JSON into a SysLogEntity and inserted through SysLogMapper.
 */
package com.df.sic.task.third.ccrm.task.listener;

import com.alibaba.fastjson.JSON;
import com.df.sic.common.web.domain.entity.SysLogEntity;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SysLogMapper;
import com.df.spi.hospital.api.common.event.SysLogEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * SysLog Event Listener
 * when monitor SysLogEvent, will save the SysLog into DB
 */
@Component
public class SysLogEventListener {

    @Autowired
    private SysLogMapper sysLogMapper;

    /**
     * The listener runs on the dfAsyncServiceExecutor pool. The publisher does not wait for the
     * insert, and an exception thrown here does not reach the publisher.
     */
    @Async("dfAsyncServiceExecutor")
    @EventListener
    public void save(SysLogEvent ev) {
        sysLogMapper.insert(JSON.parseObject(String.valueOf(ev.getSource()), SysLogEntity.class));
    }
}
