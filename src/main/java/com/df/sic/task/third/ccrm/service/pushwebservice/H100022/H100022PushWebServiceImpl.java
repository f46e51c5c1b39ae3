/*
 * Receives pushed result text over a web service, stores it and announces it on a message queue.
 * busProcess cuts TransNo and ApplierDept out of the raw text. Only departments containing 生殖 go
 * on to currentcyOperation, which inserts a DataReceive row and then sends JSON with the row id,
 * type and system code. Both paths reply through CreateSZBackInformation, keyed by TransNo.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100022;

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

/**
 * @description: LIS 接收接口类
 * ======================================================================
 * === 开发逻辑 : 持久层保存推送结果数据，并写MQ消息
 * ======================================================================
 **/
@WebService
public class H100022PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100022PushWebService {

    @Autowired
    SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    WebServiceWithMQServiceImpl webServiceWithMQService;

    @Value("${hospital.code}")
    private String hospitalCode;//医院编码

    @Override
    public String busProcess(String data) { // 接口数据可能不合法，请预先进行合法性判断

        String type = "";
        String messages = "";
        //初始化传入参数
        DataReceive file = new DataReceive();
        String id = CreateIdByUUID.createId();
        file.setId(id);

        // This is a plain string search, not XML parsing: 9 and 13 are the lengths of "<TransNo>"
        // and "<ApplierDept>", so each value starts just after its opening tag. Each tag pair must
        // be present with the opening tag first, or substring throws.
        String transNo = data.substring(data.indexOf("<TransNo>")+9, data.indexOf("</TransNo>"));
        String applierDept = data.substring(data.indexOf("<ApplierDept>")+13, data.indexOf("</ApplierDept>"));
        if(applierDept.contains("生殖")){
            // Any TransNo containing LIS is typed LIS; every other number from this department
            // becomes PACS.
            if(transNo.contains("LIS")){
                file.setType(DataTypeEnum.LIS.getCode());
                type=file.getType();
            }else{
                file.setType(DataTypeEnum.PACS.getCode());
                type=file.getType();
            }
            messages =  currentcyOperation( file,  type, data, transNo);

        }else{
            // Other departments are answered with code 1 and empty content, but nothing is stored
            // or queued.
            messages = CreateSZBackInformation.setResponseMessage("1","", transNo);
        }
        return messages;
    }

    public String currentcyOperation(DataReceive dataReceive,String type,String message,String transNo){
        String resultCode = "1";
        String resultContent = "成功";
        String responseBody = "";

        if (StringUtils.isNotBlank(message)) {
            dataReceive.setResponseContent(message);
        }
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setHospitalCode(hospitalCode);
        // Success means exactly one inserted row; any other count turns the reply into code 0 and
        // 失败.
        int insertNum = saveDataReceiveMapper.insertData(dataReceive);
        if (1 != insertNum) {
            resultContent = "失败";
            resultCode = "0";
        }
        responseBody = CreateSZBackInformation.setResponseMessage(resultCode, resultContent, transNo);
        //写MQ消息
        DataQueueMessageDTO dto = new DataQueueMessageDTO();
        dto.setDbId(dataReceive.getId());
        dto.setType(type);
        dto.setSystemName(DFSystemEnum.CCRM.getCode());
        String toMqMessage = JSONArray.toJSON(dto).toString();
        webServiceWithMQService.webServiceSendMqMessage(toMqMessage);

        return responseBody;
    }

}
