/*
 * Spring component that sends a string payload to a given JMS destination through the injected
 * JmsMessagingTemplate, which converts it into a message first.
 */
package com.df.sic.task.third.ccrm.utils;

import javax.jms.Destination;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsMessagingTemplate;
import org.springframework.stereotype.Component;

@Component
public class DfsicMQMsgSender {
	
	@Autowired
	private JmsMessagingTemplate jmsMessagingTemplate;
	
	/**
	 * 发送消息
	 * @param destination
	 * @param message
	 */
	public void sendMessage(Destination destination, final String message){
		jmsMessagingTemplate.convertAndSend(destination, message);
	}	
}
