/*
 * SOAP endpoint that stores each pushed outpatient encounter message as a register-type receive
 * record and announces its id on a queue. OutpatientEncounterStarted sets the id and type, then
 * currentcyOperation fills in content and timestamps, inserts the row, builds the response text
 * and sends the queue message. The action parameter is never read.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100017;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.sic.task.third.ccrm.utils.CreateIdByUUID;
import com.df.sic.task.third.ccrm.utils.CreateInformation;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.util.Date;

import javax.jws.WebService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@WebService
public class H100017PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100017PushWebService {


    @Autowired
    SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    WebServiceWithMQServiceImpl webServiceWithMQService;

    @Override
    public String OutpatientEncounterStarted(String action, String message) {
        //返回的结果
        String type = "";
        String messages = "";
        DataReceive file = new DataReceive();
        //生成主键id
        String id = CreateIdByUUID.createId();
        file.setId(id);
        // 文档类型统一为挂号
        file.setType(DataTypeEnum.HIS_REGISTER.getCode());
        type = file.getType();
        messages = currentcyOperation(file, type, message);
        return messages;
    }

    /**
     * 方法执行操作
     */
    public String currentcyOperation(DataReceive dataReceive, String type, String message) {
        String resultCode = "0";
        String resultContent = "成功";
        String responseBody = "";
        //Message传过来消息不为空
        if (StringUtils.isNotBlank(message)) {
            dataReceive.setResponseContent(message);
        }
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        int insertNum = saveDataReceiveMapper.insertData(dataReceive);
        // Exactly one inserted row counts as success; a count of 0 or more than 1 switches the
        // response to code 1 with the failure text.
        if (1 != insertNum) {
            resultContent = "失败";
            resultCode = "1";
        }
        //拼装返回正文报文
        responseBody = CreateInformation.setResponseMessage(resultCode, resultContent);
        // 向对方法返回前将消息打在队列上
        DataQueueMessageDTO dto = new DataQueueMessageDTO();
        dto.setDbId(dataReceive.getId());
        dto.setType(type);
        String toMqMessage = JSONArray.toJSON(dto).toString();
        webServiceWithMQService.webServiceSendMqMessage(toMqMessage);

        return responseBody;
    }
}
