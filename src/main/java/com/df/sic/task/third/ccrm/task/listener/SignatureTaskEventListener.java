/*
 * Stores signature tasks sent as Spring application events. Each SigntureTaskEvent's source is
 * turned into text, parsed as JSON into a SignatureTask and inserted through SignatureTaskMapper.
 */
package com.df.sic.task.third.ccrm.task.listener;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SignatureTaskMapper;
import com.df.sic.task.third.ccrm.domain.entity.SignatureTask;
import com.df.spi.hospital.event.SigntureTaskEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class SignatureTaskEventListener {

    @Autowired
    private SignatureTaskMapper signatureTaskMapper;

    /**
     * The listener runs on the dfAsyncServiceExecutor pool, so the publisher does not wait for the
     * insert.
     */
    @Async("dfAsyncServiceExecutor")
    @EventListener
    public void save(SigntureTaskEvent ev) {
        // String.valueOf means the event source must already be JSON text, or render as JSON
        // through toString.
        signatureTaskMapper.insert(JSON.parseObject(String.valueOf(ev.getSource()), SignatureTask.class));
    }
}
