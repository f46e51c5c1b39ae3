/*
 * Declares a single operation that takes a message as a JSON string.
 */
package com.df.sic.task.third.ccrm.service;

public interface WebServiceWithMQService {
    void webServiceSendMqMessage(String msgJson);
}
