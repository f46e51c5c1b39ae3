/*
 * Checks an ActiveMQ broker for message backlog over JMX. Each run connects with the configured
 * user and password, proxies the broker MBean named by the configured object name, and then walks
 * every queue the broker reports. For each queue that still holds messages, it logs a warning with
 * the producer, consumer, enqueue and dequeue counts. The connection is opened within a single
 * execution, and nothing is kept between runs.
 */
package com.df.sic.task.third.ccrm.config.quartz.job;

import cn.hutool.core.map.MapUtil;

import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import lombok.SneakyThrows;

import org.apache.activemq.broker.jmx.BrokerViewMBean;
import org.apache.activemq.broker.jmx.QueueViewMBean;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * @Description ActiveMQ JMX 定时任务
 */
public class ActiveMQJmxJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(ActiveMQJmxJob.class);

    @Value("${spring.activemq.jmx-service-url}")
    private String jmxserviceURL;

    @Value("${spring.activemq.jmx-object-name}")
    private String objectName;

    @Value("${spring.activemq.user}")
    private String username;

    @Value("${spring.activemq.password}")
    private String password;

    /**
     * Checked exceptions, such as a malformed service URL or object name, are rethrown unchecked,
     * so they leave execute without being declared.
     */
    @SneakyThrows
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        String[] credentials = new String[]{username, password};
        final JMXServiceURL url = new JMXServiceURL(jmxserviceURL);
        // The standard JMX remote connector takes the user name and password as a two-element
        // String array under JMXConnector.CREDENTIALS.
        Map<String, String[]> krb5CredentialEnv = MapUtil.of(JMXConnector.CREDENTIALS, credentials);
        final JMXConnector connector = JMXConnectorFactory.connect(url, krb5CredentialEnv);
        connector.connect();
        final ObjectName objectNameFilter = new ObjectName(objectName);
        MBeanServerConnection accessor = connector.getMBeanServerConnection();
        // The broker proxy serves only to list the object names of the queues; each name is then
        // proxied separately as a queue view.
        BrokerViewMBean broker = MBeanServerInvocationHandler.newProxyInstance(accessor, objectNameFilter, BrokerViewMBean.class, true);
        for (ObjectName objectName : broker.getQueues()) {
            QueueViewMBean mBeanProxy = MBeanServerInvocationHandler.newProxyInstance(accessor, objectName, QueueViewMBean.class, true);
            long queueSize = mBeanProxy.getQueueSize();
            // A queue with zero pending messages is skipped, while any positive size, even 1,
            // triggers the warning.
            if (queueSize > 0) {
                log.warn("ActiveMQ消息积压告警!");
                log.warn("队列名称:{},生产者数量:{},消费者数量:{},入队:{},出队:{},积压消息数量:{}",
                        mBeanProxy.getName(),
                        mBeanProxy.getProducerCount(),
                        mBeanProxy.getConsumerCount(),
                        mBeanProxy.getEnqueueCount(),
                        mBeanProxy.getDequeueCount(),
                        queueSize);
            }
        }
        connector.close();
    }
}
