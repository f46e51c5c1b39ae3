/*
 * Publishes a plain string message through the shared sender to the queue bean qualified as
 * dfsic.dataqueue.
 */
package com.df.sic.task.third.ccrm.service.impl;

import com.df.sic.task.third.ccrm.service.WebServiceWithMQService;
import com.df.sic.task.third.ccrm.utils.DfsicMQMsgSender;

import javax.jms.Queue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class WebServiceWithMQServiceImpl implements WebServiceWithMQService {

    @Autowired
    private DfsicMQMsgSender dfsicMQMsgSender;

    /**
     * The qualifier picks which Queue bean is injected when several exist; changing it changes
     * where every message goes.
     */
    @Autowired
    @Qualifier("dfsic.dataqueue")
    private Queue queue;
	 
	/**
     * description 作为对data队列的消息生产者
     * @param message
     * @return void
     */
	@Override
	public void webServiceSendMqMessage(String message) {

		dfsicMQMsgSender.sendMessage(queue,message);
	}
}
