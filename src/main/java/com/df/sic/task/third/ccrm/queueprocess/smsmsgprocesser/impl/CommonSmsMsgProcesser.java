/*
 * Catch-all SMS processor registered as a Spring component whose process override does no sending
 * at all.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl;

import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.service.SmsInfoService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CommonSmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger logger = LoggerFactory.getLogger(CommonSmsMsgProcesser.class);
    /**
     * These fields hide the inherited hospitalCode and smsInfoService of the same names, and
     * Spring injects both copies.
     */
    @Value("${hospital.code}")
    protected String hospitalCode;
    @Autowired
    protected SmsInfoService smsInfoService;

    @Override
    public boolean process(SmsQueueMessageDTO msg) {
        // Returning true without the base class's due-time check, row claiming or status update
        // marks every message as finished.
        logger.error("未实现具体信息发送功能");
        return true;
    }

}
