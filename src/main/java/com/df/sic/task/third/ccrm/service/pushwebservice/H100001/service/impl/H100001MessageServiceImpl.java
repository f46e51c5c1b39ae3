/*
 * Handles H100001 messages by passing all four arguments unchanged to H1000162MessageService, so
 * any change to that flow also changes H100001.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100001.service.impl;

import com.df.sic.task.third.ccrm.service.pushwebservice.H100001.service.H100001MessageService;
import com.df.sic.task.third.ccrm.service.pushwebservice.H1000162.H1000162MessageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * H100001 MQ 消息: 与 H1000162 相同, 存入 data_receive, 再把消息 ID 发到 sivf 数据队列由数据处理器解析入库
 */
@Service
public class H100001MessageServiceImpl implements H100001MessageService {

    @Autowired
    private H1000162MessageService h1000162MessageService;

    @Override
    public void saveDataAndSendMq(String messageId, String message, String type, String hospitalCode) {
        // Nothing is added or checked here, and exceptions from the delegate reach the caller.
        h1000162MessageService.saveDataAndSendMq(messageId, message, type, hospitalCode);
    }
}
