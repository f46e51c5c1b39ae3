/*
 * Receives an H100012 push. It rejects a blank message or a type that is not a DataTypeEnum code,
 * saves the raw message as a new data_receive row, then sends a JSON notice with the row id, the
 * type and the CCRM system name through WebServiceWithMQService. CreateInformation builds the
 * reply from the SourceSystem and MessageID found in the message, with code 0 on success and 1
 * when the insert does not report exactly one row. Validation failures are thrown as SdkException
 * with code 400 rather than returned as a reply.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100012;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.WebServiceWithMQService;
import com.df.sic.task.third.ccrm.utils.CreateIdByUUID;
import com.df.sic.task.third.ccrm.utils.CreateInformation;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.api.impl.H100012.H100012Entity;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * H100012 推送数据: 报文按类型存入 data_receive, 数据队列消息交给数据处理器解析入库
 */
@Service
public class H100012ServiceImpl implements H100012Service {

    private static final Logger log = LoggerFactory.getLogger(H100012ServiceImpl.class);

    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    private WebServiceWithMQService webServiceWithMQService;

    @Value("${hospital.code}")
    private String hospitalCode;

    @Override
    public String getInformation(H100012Entity entity) throws SdkException {
        log.info("接收到H100012推送数据^type:{},message:{}", entity.getType(), entity.getMessage());
        if (StringUtils.isBlank(entity.getMessage())) {
            throw new SdkException(400, "推送报文(message)不能为空");
        }
        // The type must equal a code exactly, so a null type matches none and is rejected.
        if (Arrays.stream(DataTypeEnum.values()).noneMatch(t -> t.getCode().equals(entity.getType()))) {
            throw new SdkException(400, "不支持的数据类型(type):" + entity.getType());
        }
        String message = entity.getMessage();
        // Each value is the text between the first matching pair of tags; a missing tag gives an
        // empty string, not null.
        String sourceSystem = StrUtil.nullToEmpty(StrUtil.subBetween(message, "<SourceSystem>", "</SourceSystem>"));
        String messageId = StrUtil.nullToEmpty(StrUtil.subBetween(message, "<MessageID>", "</MessageID>"));

        DataReceive dataReceive = new DataReceive();
        dataReceive.setId(CreateIdByUUID.createId());
        dataReceive.setType(entity.getType());
        dataReceive.setHospitalCode(hospitalCode);
        dataReceive.setResponseContent(message);
        dataReceive.setMessageId(messageId);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        // When the insert fails, no queue message is sent, so nothing downstream learns of the
        // row.
        if (saveDataReceiveMapper.insertData(dataReceive) != 1) {
            return CreateInformation.setResponseMessage(sourceSystem, messageId, "1", "保存失败");
        }

        DataQueueMessageDTO dto = new DataQueueMessageDTO();
        dto.setDbId(dataReceive.getId());
        dto.setType(dataReceive.getType());
        dto.setSystemName(DFSystemEnum.CCRM.getCode());
        webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());
        return CreateInformation.setResponseMessage(sourceSystem, messageId, "0", "成功");
    }
}
