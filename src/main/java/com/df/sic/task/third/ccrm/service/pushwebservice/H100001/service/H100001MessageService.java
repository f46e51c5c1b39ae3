/*
 * Declares one call that saves an H100001 message and notifies the data queue.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100001.service;

/**
 * H100001 MQ 消息: 保存报文并通知数据队列
 */
public interface H100001MessageService {

    void saveDataAndSendMq(String messageId, String message, String type, String hospitalCode);
}
