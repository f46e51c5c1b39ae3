/*
 * Declares the ActiveMQ destinations as named beans, each taking its physical name from a
 * spring.activemq property, and a listener container factory whose containers stay stopped until
 * started explicitly. No @Value here has a default, so any missing name property fails context
 * startup.
 */
package com.df.sic.task.third.ccrm.config;

import javax.jms.ConnectionFactory;
import javax.jms.Queue;
import javax.jms.Topic;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.jms.DefaultJmsListenerContainerFactoryConfigurer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jms.config.DefaultJmsListenerContainerFactory;

/**
 * ActiveMQ 队列、主题与监听容器工厂
 */
@Configuration
public class ActiveMQConfig {

    @Bean("dfsic.dataqueue")
    public Queue dataQueue(@Value("${spring.activemq.dataqueue.name}") String name) {
        return new ActiveMQQueue(name);
    }

    @Bean("dfsic.sivfDataQueue")
    public Queue sivfDataQueue(@Value("${spring.activemq.dataqueue-sivf.name}") String name) {
        return new ActiveMQQueue(name);
    }

    @Bean("dfsic.reqqueue")
    public Queue reqQueue(@Value("${spring.activemq.reqqueue.name}") String name) {
        return new ActiveMQQueue(name);
    }

    @Bean("dfsic.sivfReqQueue")
    public Queue sivfReqQueue(@Value("${spring.activemq.reqqueue-sivf.name}") String name) {
        return new ActiveMQQueue(name);
    }

    @Bean("dfsic.smsQueue")
    public Queue smsQueue(@Value("${spring.activemq.smsqueue.name}") String name) {
        return new ActiveMQQueue(name);
    }

    @Bean("dfsic.tempqueue")
    public Queue tempQueue(@Value("${spring.activemq.tempqueue.name}") String name) {
        return new ActiveMQQueue(name);
    }

    /**
     * Topics, unlike the queues above, deliver each message to every active subscriber.
     */
    @Bean("dfsic.medicationAdviceTopic")
    public Topic medicationAdviceTopic(@Value("${spring.activemq.medication-advice-topic.name}") String name) {
        return new ActiveMQTopic(name);
    }

    @Bean("dfsic.medicalExaminationTopic")
    public Topic medicalExaminationTopic(@Value("${spring.activemq.medical-examination-topic.name}") String name) {
        return new ActiveMQTopic(name);
    }

    /**
     * 监听队列(非主题)。消费方法返回 String 而无回复目的地, 不开启事务, 消息消费一次不因此重投;
     * 由 JmsListenerStarter 在接口配置加载后启动
     */
    @Bean("jmsTopicListenerContainerFactory")
    public DefaultJmsListenerContainerFactory jmsTopicListenerContainerFactory(
            DefaultJmsListenerContainerFactoryConfigurer configurer, ConnectionFactory connectionFactory) {
        DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();
        // The configurer applies Boot's spring.jms.listener settings first; the three setters
        // below run after it and override those values, so the order matters.
        configurer.configure(factory, connectionFactory);
        // false makes containers from this factory consume queues, despite the topic in the bean
        // name.
        factory.setPubSubDomain(false);
        factory.setSessionTransacted(false);
        // Without this, the listeners would start during context refresh, before any
        // ApplicationRunner has run.
        factory.setAutoStartup(false);
        return factory;
    }
}
