/*
 * Stores an incoming XML payload as a receive record and, once the row is stored, announces the
 * record's id on the sivf JMS queue. saveDataAndSendMq builds the record, inserts it through the
 * mapper, then turns a small DTO (record id, type, system code) into JSON and hands it to the
 * producer with the injected queue. Failures are logged and not rethrown, so callers get no signal
 * of success or failure.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H1000162.impl;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.pushwebservice.H1000162.H1000162MessageService;
import com.df.sic.task.third.ccrm.utils.CreateIdByUUID;
import com.df.sic.task.third.ccrm.utils.DfsicMQMsgSender;

import java.util.Date;

import javax.jms.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class H1000162MessageServiceImpl implements H1000162MessageService {

    private static final Logger logger = LoggerFactory.getLogger(H1000162MessageServiceImpl.class);

    @Autowired
    SaveDataReceiveMapper saveDataReceiveMapper;

    //以下为mq消息队列
    @Autowired
    protected DfsicMQMsgSender producer;//消息队列消息发送类

    /**
     * The qualifier picks which Queue bean is injected, and every message this class sends goes to
     * that queue.
     */
    @Autowired
    @Qualifier("dfsic.sivfDataQueue")
    protected Queue sivfQueue;//sivf队列

    @Override
    public void saveDataAndSendMq(String msgId, String xml, String type, String hospitalCode) {
        DataReceive dataReceive = new DataReceive();
        dataReceive.setResponseContent(xml);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setHospitalCode(hospitalCode);
        dataReceive.setType(type);
        // The id is generated before the insert so the same value can be put in the queue message
        // after the row is stored.
        dataReceive.setId(CreateIdByUUID.createId());
        dataReceive.setMessageId(msgId);
        try {
            int length = saveDataReceiveMapper.insertData(dataReceive);
            // Only a positive affected-row count leads to a queue send; a count of 0 logs an error
            // and nothing is queued.
            if (length > 0) {
                DataQueueMessageDTO dto = new DataQueueMessageDTO();
                dto.setDbId(dataReceive.getId());
                dto.setType(type);
                dto.setSystemName(DFSystemEnum.SIVF.getCode());//数据由sivf系统接收
                String toMqMessage = JSONArray.toJSON(dto).toString();
                producer.sendMessage(sivfQueue, toMqMessage);
            } else {
                logger.error("插入失败");
            }
        } catch (Exception e) {
            // Any exception from the insert or the send ends here and the method returns normally,
            // so a row can be stored with no queue message if sending throws.
            logger.info("插入发送失败,{}", e.getMessage());
            e.printStackTrace();
        }
    }
}
