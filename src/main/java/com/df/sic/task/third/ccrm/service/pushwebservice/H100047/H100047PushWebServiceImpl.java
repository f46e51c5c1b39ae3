/*
 * Receives PACS examination results and medical-record pushes through a SOAP web service, stores
 * each one as a data receive row, and then announces it on MQ. pacsHistory and hisMedical only
 * create a row with a new id and their own data type, then pass it to currentcyOperation. That
 * method fills in the content, timestamps and hospital code, inserts the row, and on success
 * publishes JSON holding the row id, type and system name. The reply from
 * CreateNYRMBackInformation carries code 1 for success or 0 for failure.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100047;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.sic.task.third.ccrm.utils.CreateIdByUUID;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.util.Date;

import javax.jws.WebService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

@WebService
public class H100047PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100047PushWebService {


    @Autowired
    SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    WebServiceWithMQServiceImpl webServiceWithMQService;

    @Value("${hospital.code}")
    private String hospitalCode;

    /**
     * pacs检查结果
     * @param data 推送的数据
     */
    @Override
    public String pacsHistory(String data) {

        DataReceive dataReceive = new DataReceive();
        dataReceive.setId(CreateIdByUUID.createId());
        dataReceive.setType(DataTypeEnum.PACS.getCode());
        // The type goes in twice, once as the row's type and once for the MQ message, so the two
        // always match here.
        return currentcyOperation(dataReceive,dataReceive.getType(),data);
    }

    /**
     * Expects the caller to have set id and type already; the id set by the caller is the one the
     * MQ message refers to.
     */
    public String currentcyOperation(DataReceive dataReceive ,String type,String message){
        String resultCode = "1";
        // A blank message is still saved, but its response content is left unset.
        if(StringUtils.isNotBlank(message)){
            dataReceive.setResponseContent(message);
        }
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setHospitalCode(hospitalCode);
        int insertNum = saveDataReceiveMapper.insertData(dataReceive); //插入数据
        // Success requires exactly one inserted row; any other count yields code 0 and no MQ
        // message.
        if(1 != insertNum){
            resultCode = "0";
        }else {
            DataQueueMessageDTO dto = new DataQueueMessageDTO();
            dto.setDbId(dataReceive.getId());
            dto.setType(type);
            dto.setSystemName(DFSystemEnum.CCRM.getCode());
            // fastjson's JSONArray.toJSON turns the DTO into a JSON object, and its toString gives
            // the message text.
            String toMqMessage = JSONArray.toJSON(dto).toString();
            webServiceWithMQService.webServiceSendMqMessage(toMqMessage);
        }
        // The second argument is always empty, so every reply carries only the result code.
        return CreateNYRMBackInformation.setResponseMessage(resultCode,"");
    }

    /**
     * 病历接口
     */
    @Override
    public String hisMedical(String data) {
        DataReceive dataReceive = new DataReceive();
        dataReceive.setId(CreateIdByUUID.createId());
        dataReceive.setType(DataTypeEnum.HIS_MEDICAL_RECORD.getCode());
        return currentcyOperation(dataReceive,dataReceive.getType(),data);

    }
}
