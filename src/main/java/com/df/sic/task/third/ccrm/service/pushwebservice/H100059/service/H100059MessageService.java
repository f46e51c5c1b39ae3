/*
 * Declares two void operations, each taking an action code, a message and an id.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100059.service;

public interface H100059MessageService {
    void saveDataAndSendMq(String action,String message,String id);
    void saveDataAndSend(String action,String message,String id);
}
