package com.df.sic.task.third.ccrm.config;

import com.df.sic.task.third.ccrm.condition.WebServiceCondition;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100019.ServerNameSpaceInterceptor;

import java.util.Arrays;

import javax.xml.ws.Endpoint;

import org.apache.cxf.bus.spring.SpringBus;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.transport.servlet.CXFServlet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(value = WebServiceCondition.class)
public class WebServiceConfig {

    private static final Logger logger = LoggerFactory.getLogger(WebServiceConfig.class);

    @Value("${hospital.code}")
    private String hospitalCode;

    @Value("${hospital.pushservice.address}")
    private String pushServiceAddress;

    @Bean(name = "cxfServlet")
    public ServletRegistrationBean<CXFServlet> cxfServlet() {
        // All SOAP traffic enters under /ws/, so the endpoint is reached at /ws/ followed by
        // hospital.pushservice.address.
        return new ServletRegistrationBean<>(new CXFServlet(), "/ws/*");
    }

    @Bean(name = "cxf")
    public SpringBus springBus() {
        SpringBus springBus = new SpringBus();
        // Every inbound message on this bus passes through ServerNameSpaceInterceptor before it
        // reaches the implementation.
        springBus.setInInterceptors(Arrays.asList(new ServerNameSpaceInterceptor()));
        return springBus;
    }

    @Bean
    public Endpoint endpoint() {

        EndpointImpl endpoint = null;

        try {

            // 根据配置的hospitalCode加载对应医院的PushWebService实现类
            StringBuilder builder = new StringBuilder();
            // For hospital code 100019 the name becomes
            // com.df.sic.task.third.ccrm.service.pushwebservice.H100019.H100019PushWebServiceImpl.
            builder.append("com.df.sic.task.third.ccrm.service.pushwebservice")
                    .append(".H")
                    .append(hospitalCode)
                    .append(".H")
                    .append(hospitalCode)
                    .append("PushWebServiceImpl");

            Class clazz = Class.forName(builder.toString());
            // Requires an accessible no-argument constructor; the instance is created outside
            // Spring, so it receives no injection.
            Object implement = clazz.newInstance();

            // Inside this configuration class, springBus() returns the cxf bean, so the endpoint
            // uses the bus that has the interceptor.
            endpoint = new EndpointImpl(springBus(), implement);

            endpoint.publish("/" + pushServiceAddress);

        } catch (ClassNotFoundException e) {
            // A missing class or a failed instantiation is only logged, and the method then
            // returns a null endpoint.
            logger.error(e.toString());
        } catch (InstantiationException e) {
            logger.error(e.toString());
        } catch (IllegalAccessException e) {
            logger.error(e.toString());
        }

        return endpoint;
    }
}
