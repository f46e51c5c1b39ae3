package com.df.sic.task.third.ccrm.service.pushwebservice.H100001.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100001.service.H100001MessageService;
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
 * H100001 MQ 消息: 存入 data_receive, 再把消息 ID 发到 sivf 数据队列由数据处理器解析入库
 */
@Service
public class H100001MessageServiceImpl implements H100001MessageService {

    private static final Logger logger = LoggerFactory.getLogger(H100001MessageServiceImpl.class);

    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    private DfsicMQMsgSender producer;

    @Autowired
    @Qualifier("dfsic.sivfDataQueue")
    private Queue sivfQueue;

    @Override
    public void saveDataAndSendMq(String messageId, String message, String type, String hospitalCode) {
        DataReceive dataReceive = new DataReceive();
        dataReceive.setId(CreateIdByUUID.createId());
        dataReceive.setMessageId(messageId);
        dataReceive.setResponseContent(message);
        dataReceive.setType(type);
        dataReceive.setHospitalCode(hospitalCode);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        try {
            if (saveDataReceiveMapper.insertData(dataReceive) > 0) {
                DataQueueMessageDTO dto = new DataQueueMessageDTO();
                dto.setDbId(dataReceive.getId());
                dto.setType(type);
                dto.setSystemName(DFSystemEnum.SIVF.getCode());
                producer.sendMessage(sivfQueue, JSONArray.toJSON(dto).toString());
            } else {
                logger.error("插入失败,消息ID:{}", messageId);
            }
        } catch (Exception e) {
            logger.error("插入发送失败,消息ID:{},{}", messageId, e.getMessage());
        }
    }
}
