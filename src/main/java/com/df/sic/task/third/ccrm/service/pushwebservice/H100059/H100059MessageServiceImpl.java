/*
 * Stores each raw response as a DataReceive row and then, if the insert reports at least one row,
 * publishes a short JSON notice holding the row id, type and system code. Consumers are expected
 * to load the payload from the database by that id, since the message does not carry it. The two
 * methods differ only in the system code they send and the channel they use: CCRM through
 * WebServiceWithMQService, or SIVF through DfsicMQMsgSender to the sivfDataQueue. Errors are
 * logged and never thrown, so the polling callers keep running.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100059;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.WebServiceWithMQService;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100059.service.H100059MessageService;
import com.df.sic.task.third.ccrm.utils.CreateIdByUUID;
import com.df.sic.task.third.ccrm.utils.DfsicMQMsgSender;

import java.util.Date;

import javax.jms.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 消息处理
 */
@Service
public class H100059MessageServiceImpl implements H100059MessageService {
    private static final Logger logger = LoggerFactory.getLogger(H100059MessageServiceImpl.class);

    @Autowired
    SaveDataReceiveMapper saveDataReceiveMapper;
    @Autowired
    protected WebServiceWithMQService webServiceWithMQService;

    @Autowired
    protected DfsicMQMsgSender producer;
    /**
     * Picks the queue bean named "dfsic.sivfDataQueue"; in this class only saveDataAndSend sends
     * to it.
     */
    @Autowired
    @Qualifier(value = "dfsic.sivfDataQueue")
    protected Queue sivfQueue;

    @Override
    public void saveDataAndSendMq(String xml, String type, String hospitalCode) {
        DataReceive dataReceive = new DataReceive();
        dataReceive.setResponseContent(xml);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setHospitalCode(hospitalCode);
        dataReceive.setType(type);
        // The id is generated before the insert so the same value can go into the message without
        // reading the row back.
        dataReceive.setId(CreateIdByUUID.createId());
        try {
            // A count of zero logs an error and sends nothing. Insert and send share one try, so
            // if the send throws after a successful insert, the row stays stored and no notice
            // goes out.
            if (saveDataReceiveMapper.insertData(dataReceive) > 0) {
                DataQueueMessageDTO dto = new DataQueueMessageDTO();
                dto.setDbId(dataReceive.getId());
                dto.setType(type);
                dto.setSystemName(DFSystemEnum.CCRM.getCode());
                // toJSON turns the DTO bean into a JSON object, so the message is object text such
                // as {"dbId":...,"type":...,"systemName":...}.
                String toMqMessage = JSONArray.toJSON(dto).toString();
                webServiceWithMQService.webServiceSendMqMessage(toMqMessage);
            } else {
                logger.error("插入失败");
            }
        } catch (Exception e) {
            // The failure is swallowed: it is logged at info level and the stack trace goes to
            // standard error.
            logger.info("插入发送失败,{}", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void saveDataAndSend(String xml, String type, String hospitalCode) {
        DataReceive dataReceive = new DataReceive();
        dataReceive.setResponseContent(xml);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setHospitalCode(hospitalCode);
        dataReceive.setType(type);
        dataReceive.setId(CreateIdByUUID.createId());
        try {
            if (saveDataReceiveMapper.insertData(dataReceive) > 0) {
                DataQueueMessageDTO dto = new DataQueueMessageDTO();
                dto.setDbId(dataReceive.getId());
                dto.setType(type);
                // SIVF instead of CCRM is the only field that differs from saveDataAndSendMq's
                // notice.
                dto.setSystemName(DFSystemEnum.SIVF.getCode());
                String toMqMessage = JSONArray.toJSON(dto).toString();
                producer.sendMessage(sivfQueue, toMqMessage);
            } else {
                logger.error("插入失败");
            }
        } catch (Exception e) {
            logger.info("插入发送失败,{}", e.getMessage());
            e.printStackTrace();
        }
    }
}
