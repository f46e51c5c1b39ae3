/*
 * At startup, and only when the configured hospital code is 1000162, sets up the IBM MQ
 * environment from the configured host, port and channel. It then starts the PACS and LIS polling
 * loops, each on its own background thread. If setup throws, it logs the error and returns, so
 * neither loop starts.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H1000162;

import cn.hutool.core.thread.ThreadUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

@Component("h1000162MQConsumer")
public class MQConsumer implements CommandLineRunner {

    private static final Logger logger = LoggerFactory.getLogger(MQConsumer.class);

    @Value("${hospital.code}")
    private String hospitalCode;

    @Value("${hospital.requestAddress:10.2.2.192}")
    private String requestAddress;

    @Value("${hospital.mq.port:6000}")
    private int mqPort;

    @Value("${hospital.mq.channel:IE.SVRCONN}")
    private String mqChannel;

    @Override
    public void run(String... args) {

        // Any other hospital code returns here, before MQ is touched or either task class is
        // loaded.
        if(!hospitalCode.equals("1000162")){
            return;
        }

        // 初始化MQ
        try {
            MQUtil.initEnvironment(requestAddress, mqPort, mqChannel);
        } catch (Exception e) {
            logger.error("初始化Mq失败:{},\n", e.getMessage());
            e.printStackTrace();
            return;
        }

        logger.info("初始化mq完成");

        logger.info("执行PACS");
        // execAsync returns at once, so startup continues while both tasks loop forever on their
        // own threads. The tasks must start only after initEnvironment, because each task class
        // reads MQUtil.queueManager when it first loads.
        ThreadUtil.execAsync(PatientPacsReportInfoTask::run);

        logger.info("执行LIS");
        ThreadUtil.execAsync(PatientLisReportInfoTask::run);

    }
}
