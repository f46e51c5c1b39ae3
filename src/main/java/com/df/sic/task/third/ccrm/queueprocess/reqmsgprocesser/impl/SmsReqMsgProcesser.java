/*
 * Sends SMS request messages to the SMS queue, highest send priority first, as one JSON string per
 * message.
 */
package com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.impl;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.AbstractReqMsgProcesser;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 处理短信请求的类
 *
 */
@Service("smsReqMsgProcesser")
public class SmsReqMsgProcesser extends AbstractReqMsgProcesser {

    private static final Logger logger = LoggerFactory.getLogger(SmsReqMsgProcesser.class);

    /**
     * 处理短信请求
     * @param smsQueueMessageDtoList 按发送优先级从高到低逐条发送至队列
     */
    @Override
    public void putDataToMq(List<SmsQueueMessageDTO> smsQueueMessageDtoList) {

        logger.info("发送短信至队列^smsDataList:{}", smsQueueMessageDtoList);
        //按发送优先级降序,逐条转为Json
        smsQueueMessageDtoList.stream().sorted((s1, s2) -> s2.getSendPriority().compareTo(s1.getSendPriority())).forEach(smsQueueMessageDto -> {
            Object o = JSONArray.toJSON(smsQueueMessageDto);
            //发送至队列
            producer.sendMessage(smsQueue, o.toString());
        });
    }

}
