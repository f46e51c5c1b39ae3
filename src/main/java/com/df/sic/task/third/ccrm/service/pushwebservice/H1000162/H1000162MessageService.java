/*
 * Declares the operation that stores an incoming message and sends it to MQ.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H1000162;

public interface H1000162MessageService{

    void saveDataAndSendMq(String messageId, String message, String type, String hospitalCode);
}
