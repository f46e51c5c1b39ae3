/*
 * Routes request-queue messages to one of two injected processors, V3 or CCRM, through a map
 * filled once at startup. Each message is parsed into a ReqQueueMessageDTO, and its version is
 * checked first, then its system name. Anything that matches neither is logged as unsupported and
 * dropped. Unlike the data consumer, exceptions thrown by a processor are not caught here and
 * leave the listener.
 */
package com.df.sic.task.third.ccrm.queueprocess;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.domain.entity.dto.ReqQueueMessageDTO;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.enums.VersionEnum;
import com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.AbstractReqMsgProcesser;
import com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.impl.CCRMReqMsgProcesser;
import com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.impl.V3ReqMsgProcesser;
import com.df.sic.task.third.ccrm.utils.TimeUnit;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

@Component
public class ReqQueueConsumer {
    private final static Logger logger = LoggerFactory.getLogger(ReqQueueConsumer.class);

    @Autowired
    private V3ReqMsgProcesser v3ReqMsgProcesser;

    @Autowired
    private CCRMReqMsgProcesser ccrmReqMsgProcesser;

    @Value("${dfinfo.timeLog.lis:false}")
    private Boolean lisTimeLog;

    private final static Map<String ,AbstractReqMsgProcesser> processerMap = new HashMap<>();

    @PostConstruct
    public void initReqProcesser(){
        // The keys are the enum codes, matching the lookups in both listeners below.
        processerMap.put(VersionEnum.V3.getCode(),v3ReqMsgProcesser);
        processerMap.put(DFSystemEnum.CCRM.getCode(),ccrmReqMsgProcesser);
    }

    @JmsListener(destination = "${spring.activemq.reqqueue.name}", containerFactory = "jmsTopicListenerContainerFactory", concurrency = "${dfinfo.dfsic.queue.common.req-concurrency:1}")
    public String receiveQueueMsg(@Payload String message) {
        logger.info(message);

        JSONObject jsonObject = JSON.parseObject(message);
        ReqQueueMessageDTO msg = JSONObject.toJavaObject(jsonObject, ReqQueueMessageDTO.class);

        StopWatch timeWatch = new StopWatch();
        TimeUnit.startWatch(timeWatch, lisTimeLog, "解析LisData数据耗时");
        // Version wins over system name: a message with version V3 and system CCRM goes to the V3
        // processor.
        if (VersionEnum.V3.getCode().equals(msg.getVersion())){
            processerMap.get(VersionEnum.V3.getCode()).process(msg);
        } else if (DFSystemEnum.CCRM.getCode().equals(msg.getSystemName())){
            processerMap.get(DFSystemEnum.CCRM.getCode()).process(msg);
        }else {
            // Unsupported messages return before the stopwatch is stopped, so no timing is printed
            // for them.
            logger.warn("unsurport system {}", msg.getSystemName());
            return "";
        }
        // Timing is printed only for messages that were dispatched and whose processing did not
        // throw.
        TimeUnit.stopWatch(timeWatch, lisTimeLog);
        TimeUnit.print(timeWatch, lisTimeLog, "[LIS耗时统计:]请求单个lis报告处理完整" + msg.getDataType(), logger);

        //todo 根据处理结果buz修改对应数据表的状态

        return  "";
    }

    /**
     * Same routing as the common listener, but with up to three consumers by default and no
     * timing.
     */
    @JmsListener(destination = "${spring.activemq.reqqueue-sivf.name}", containerFactory = "jmsTopicListenerContainerFactory", concurrency = "${dfinfo.dfsic.queue.sivf.req-concurrency:3}")
    public String receiveSivfQueueMsg(@Payload String message) {
        logger.info(message);

        JSONObject jsonObject = JSON.parseObject(message);
        ReqQueueMessageDTO msg = JSONObject.toJavaObject(jsonObject, ReqQueueMessageDTO.class);

        if (VersionEnum.V3.getCode().equals(msg.getVersion())){
            processerMap.get(VersionEnum.V3.getCode()).process(msg);
        } else if (DFSystemEnum.CCRM.getCode().equals(msg.getSystemName())){
            processerMap.get(DFSystemEnum.CCRM.getCode()).process(msg);
        }else {
            logger.warn("unsurport system {}", msg.getSystemName());
            return "";
        }
        //todo 根据处理结果buz修改对应数据表的状态

        return  "";
    }
}
