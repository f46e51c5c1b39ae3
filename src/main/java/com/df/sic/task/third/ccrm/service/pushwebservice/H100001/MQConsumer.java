/*
 * Starts the MQ consumers when the application starts, but only when the configured hospital code
 * is 100001. It first sets up the shared queue manager connection through MQUtil. It then launches
 * seven tasks, each on its own background thread, so startup does not wait for them.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100001;

import cn.hutool.core.thread.ThreadUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

/**
 * 启动时初始化MQ并开启各消费任务
 */
@Component
public class MQConsumer implements CommandLineRunner {

    private final static Logger logger = LoggerFactory.getLogger(MQConsumer.class);

    @Value("${hospital.code}")
    private String hospitalCode;

    @Value("${hospital.requestAddress:203.0.113.10}")
    private String requestAddress;

    @Value("${hospital.mq.port:6000}")
    private int mqPort;

    @Value("${hospital.mq.channel:IE.SVRCONN}")
    private String mqChannel;

    /**
     * 初始化MQ运行环境
     */
    @Override
    public void run(String... args) {
        if (!hospitalCode.equals("100001")) {
            return;
        }

        // 设置MQ服务器的IP地址或者域名
        try {
            // This must run before the tasks start, because it fills MQUtil's connection settings
            // and opens its queue manager. A failure here is only logged.
            MQUtil.initEnvironment(requestAddress, mqPort, mqChannel);
        } catch (Exception e) {
            logger.error("初始化Mq失败:{},\n", e.getMessage());
            e.printStackTrace();
        }

        logger.info("初始化mq完成");

        logger.info("执行挂号");
        // execAsync hands each task's static run method to a background thread and returns at
        // once, so run finishes while the tasks keep going.
        ThreadUtil.execAsync(PatientRegistrationInfoTask::run);

        logger.info("执行PACS");
        ThreadUtil.execAsync(PatientPacsReportInfoTask::run);

        logger.info("执行LIS");
        ThreadUtil.execAsync(PatientLisReportInfoTask::run);

        logger.info("执行医嘱");
        ThreadUtil.execAsync(MedicineAdviceInfoTask::run);

        logger.info("执行主诉");
        ThreadUtil.execAsync(PatientMrecInfoTask::run);

        logger.info("执行检查申请");
        ThreadUtil.execAsync(MedicineExamTask::run);

        logger.info("执行检验申请");
        ThreadUtil.execAsync(MedicineInspectTask::run);
    }

}
