/*
 * Consumes JSON messages from two ActiveMQ data queues, the common queue and the sivf queue, and
 * maps each one to a DataQueueMessageDTO. It hands the DTO to a processor chosen by hospital code.
 * Both listeners share one lazily resolved processor: the first message looks up a
 * hospital-specific class by building its name, falls back to the common processor, and caches the
 * bean in a field. Processing errors are caught and logged, so a failed message still counts as
 * consumed and the listener returns the DTO's type.
 */
package com.df.sic.task.third.ccrm.queueprocess;

import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.AbstractDataMsgProcesser;
import com.df.sic.task.third.ccrm.service.AsyncService;
import com.df.sic.task.third.ccrm.utils.TimeUnit;
import com.df.spi.hospital.api.common.exception.SdkException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

@Component
public class DataQueueConsumer {
    private final static Logger logger = LoggerFactory.getLogger(DataQueueConsumer.class);

    /**
     * Hospital code is spliced into the processor class name twice, as both the package segment
     * and the class prefix.
     */
    @Value("${hospital.code}")
    private String hospitalCode;

    @Value("${dfinfo.log.isLogTime:false}")
    private Boolean isLogTime;

    @Autowired
    private ApplicationContext context;

    /**
     * Set on the first successful lookup and then reused for every later message on both queues,
     * so changing hospital.code needs a restart.
     */
    private AbstractDataMsgProcesser processer;

    /**
     * When false, the TimeUnit start, stop and print calls are expected to skip the stopwatch, so
     * no timing is logged.
     */
    @Value("${dfinfo.timeLog.lis:false}")
    private Boolean lisTimeLog;

    @Autowired
    private AsyncService dfAsyncServiceExecutor;

    /**
     * The concurrency defaults to one consumer thread, so messages on the common data queue are
     * handled one at a time unless configured otherwise.
     */
    @JmsListener(destination = "${spring.activemq.dataqueue.name}", containerFactory = "jmsTopicListenerContainerFactory", concurrency = "${dfinfo.dfsic.queue.common.data-concurrency:1}")
    public String receiveQueueMsg(@Payload String message) throws SdkException {
        long startTime = System.currentTimeMillis();
        logger.debug(message);
        DataQueueMessageDTO dto = JSONObject.parseObject(message, DataQueueMessageDTO.class);
        dto.getDbId();

        try {
            StopWatch timeWatch = new StopWatch();
            TimeUnit.startWatch(timeWatch, lisTimeLog, "解析LisData数据耗时");
            // Any exception from lookup or processing, including a missing bean or a null
            // processor, is caught below. The elapsed time is then logged and the type is returned
            // as if processing had succeeded.
            getProcesser(hospitalCode).process(dto);
            TimeUnit.stopWatch(timeWatch, lisTimeLog);
            TimeUnit.print(timeWatch, lisTimeLog, "[LIS耗时统计:]解析单个lis报告处理完整" + dto.getType(), logger);

        }catch (Exception e){
            logger.info("错误信息",e);
        }
        //todo 根据处理结果buz修改对应数据表的状态
        logger.info("处理耗时^消费~处理结束，类型：{}，耗时：{}",dto.getType(),System.currentTimeMillis()-startTime);
        // A non-void @JmsListener return value is treated by Spring JMS as a reply message.
        return dto.getType();
    }

    /**
     * Same flow as the common listener, but with up to three consumers by default and without the
     * stopwatch or elapsed-time logging.
     */
    @JmsListener(destination = "${spring.activemq.dataqueue-sivf.name}", containerFactory = "jmsTopicListenerContainerFactory", concurrency = "${dfinfo.dfsic.queue.sivf.data-concurrency:3}")
    public String receiveSivfQueueMsg(@Payload String message) throws SdkException {
        logger.info(message);

        DataQueueMessageDTO dto = JSONObject.parseObject(message, DataQueueMessageDTO.class);
        dto.getDbId();

        try {
            getProcesser(hospitalCode).process(dto);
        }catch (Exception e){
            logger.info("错误信息",e);
        }

        //todo 根据处理结果buz修改对应数据表的状态

        return dto.getType();
    }

    //按医院编码查找对应的处理器，找不到时使用通用处理器
    private AbstractDataMsgProcesser getProcesser(String hospitalCode){
        // Example: hospital code 1001 gives
        // com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.H1001.H1001DataMsgProcesser.
        if(processer == null){
            Class clazz = null;
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl")
                        .append(".H").append(hospitalCode)
                        .append(".H").append(hospitalCode)
                        .append("DataMsgProcesser");

                clazz = Class.forName(builder.toString());
                // getBean by class needs exactly one bean of that type. If the class exists but no
                // bean is registered, the Spring exception escapes this method and is caught by
                // the listener.
                processer = (AbstractDataMsgProcesser) context.getBean(clazz);
            } catch (ClassNotFoundException e) {
                logger.error(e.toString());
                try {
                    // Reached only when the hospital-specific class is absent from the classpath.
                    clazz = Class.forName("com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.CommonDataMsgProcesser");
                    processer = (AbstractDataMsgProcesser) context.getBean(clazz);
                } catch (ClassNotFoundException ex) {
                    // If both classes are missing, processer stays null and the lookup is
                    // attempted again on the next message.
                    logger.error(ex.toString());
                }
            }
        }
        return processer;
    }
}
