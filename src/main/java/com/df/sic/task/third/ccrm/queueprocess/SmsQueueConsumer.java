/*
 * Consumes JSON messages from the SMS queue, maps each one to an SmsQueueMessageDTO and passes it
 * to a processor chosen by hospital code. The processor is resolved on first use by reflection,
 * falling back to a common processor, and is then cached in a field. Processing errors are caught
 * and logged, so the message is treated as handled.
 */
package com.df.sic.task.third.ccrm.queueprocess;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SmsQueueConsumer {
    private final static Logger logger = LoggerFactory.getLogger(SmsQueueConsumer.class);

    @Value("${hospital.code}")
    private String hospitalCode;

    @Autowired
    private ApplicationContext context;

    /**
     * Package-private cache, assigned on first successful lookup and never reset.
     */
    AbstractSmsMsgProcesser processer;

    @JmsListener(destination = "${spring.activemq.smsqueue.name}", containerFactory = "jmsTopicListenerContainerFactory")
    @Transactional
    public void receiveQueueMsg(@Payload String message)  {
        logger.info("处理发送消息^msg:{}",message);
        JSONObject jsonObject = JSON.parseObject(message);
        SmsQueueMessageDTO msg = JSONObject.toJavaObject(jsonObject,SmsQueueMessageDTO.class);

        try {
            getProcesser(hospitalCode).process(msg);
        }catch (Exception e){
            logger.info("错误信息",e);
        }

        //todo 根据处理结果buz修改对应数据表的状态
    }

    //按医院编码查找对应的处理器，找不到时使用通用处理器
    public AbstractSmsMsgProcesser getProcesser(String hospitalCode){
        // Example: hospital code 1001 gives ...smsmsgprocesser.impl.H1001.H1001SmsMsgProcesser.
        if(processer == null){
            Class clazz = null;
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl")
                        .append(".H").append(hospitalCode)
                        .append(".H").append(hospitalCode)
                        .append("SmsMsgProcesser");

                clazz = Class.forName(builder.toString());
                processer = (AbstractSmsMsgProcesser) context.getBean(clazz);
            } catch (ClassNotFoundException e) {
                logger.error(e.toString());
                try {
                    // Used only when the hospital-specific class cannot be loaded.
                    clazz = Class.forName("com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.CommonSmsMsgProcesser");
                    processer = (AbstractSmsMsgProcesser) context.getBean(clazz);
                } catch (ClassNotFoundException ex) {
                    logger.error(ex.toString());
                }
            }
        }
        // Returns null if neither class exists, so callers outside receiveQueueMsg, which has no
        // catch around them, get a NullPointerException when they call process on it.
        return processer;
    }
}
