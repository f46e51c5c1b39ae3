package com.df.sic.task.third.ccrm.config;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.UnknownHostException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Collections;

import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jmx.support.ConnectorServerFactoryBean;

/**
 * 内嵌 broker (vm://) 时, 在 spring.activemq.jmx-service-url 上开放本进程的 JMX (broker 的 MBean 注册在平台 MBeanServer 中),
 * 供 ActiveMQJmxJob 连接; 指向外部 broker 时由该 broker 自己提供 JMX
 */
@Configuration
@ConditionalOnExpression("'${spring.activemq.broker-url:}'.startsWith('vm://')")
public class ActiveMQJmxConfig {

    private static final Logger logger = LoggerFactory.getLogger(ActiveMQJmxConfig.class);

    /**
     * 地址形如 service:jmx:rmi:///jndi/rmi://127.0.0.1:1099/jmxrmi: 在其端口上建 RMI 注册表, 再开放 JMX 连接器
     */
    @Bean
    public ConnectorServerFactoryBean activeMQJmxConnectorServer(@Value("${spring.activemq.jmx-service-url}") String serviceUrl) throws Exception {
        URI registry = URI.create(new JMXServiceURL(serviceUrl).getURLPath().substring("/jndi/".length()));
        RMIServerSocketFactory socketFactory = bindTo(registry.getHost());
        // 连接器的存根也指向监听的主机 (默认是本机主机名解析出的地址)
        System.setProperty("java.rmi.server.hostname", registry.getHost());
        // The registry must exist before the connector binds its name into it at that port; a null
        // client factory keeps the default client sockets, and a port already in use makes this
        // throw and fails startup.
        LocateRegistry.createRegistry(registry.getPort(), null, socketFactory);
        ConnectorServerFactoryBean connector = new ConnectorServerFactoryBean();
        connector.setServiceUrl(serviceUrl);
        // Passing the same factory keeps the connector's own RMI server sockets on the chosen
        // interface too, not only the registry.
        connector.setEnvironmentMap(Collections.singletonMap(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, socketFactory));
        connector.setServer(ManagementFactory.getPlatformMBeanServer());
        logger.info("ActiveMQ JMX 连接器^url:{}", serviceUrl);
        return connector;
    }

    /**
     * 仅在地址中给出的主机接口上监听
     */
    private static RMIServerSocketFactory bindTo(String host) throws UnknownHostException {
        InetAddress address = InetAddress.getByName(host);
        // RMI calls this for each port it needs to listen on; a backlog of 0 lets ServerSocket use
        // its default queue length.
        return port -> new ServerSocket(port, 0, address);
    }
}
