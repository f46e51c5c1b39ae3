/*
 * Receives pushed messages over a SOAP web service, stores each one as a DataReceive row and then
 * queues a pointer to that row for later processing. HIPMessageServer strips CDATA markers, maps
 * the action code to a data type and, for some actions, keeps only the Body content. It then hands
 * off to insertIntoSaveDataReceive, which writes the row with a fresh UUID id and the configured
 * hospital code. Last, it publishes the row id and type to the queue and builds the response text.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100049;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

@WebService
public class H100049PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100049PushWebService {
    private static final Logger log = LoggerFactory.getLogger(H100049PushWebServiceImpl.class);
    private static final String SUCCESS_RESULT_CODE = "0";
    private static final String FAILED_RESULT_CODE = "-1";
    private static final String SUCCESS_RESULT_STRING = "成功";
    private static final String FAILED_RESULT_STRING = "失败";
    @Value("${hospital.code}")
    private String hospitalCode;

    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;

    @Override
    public String HIPMessageServer(String action, String message) {
        String type = "";
        String response = "";

        // Removing the CDATA markers exposes the wrapped XML as plain text, so the Body split
        // below can find its tags. A null message throws here.
        message = message.replace("<![CDATA[", "").replace("]]>", "");
        log.info("获取到数据 action:{}", action);
        DataReceive file = new DataReceive();
        String id = CreateIdByUUID.createId();
        file.setId(id);

        switch (action) {
            case "T0004":
                type = DataTypeEnum.HIS_BASE.getCode();
                //解析xml，并先插库
                message = message.split("<Body>")[1].split("</Body>")[0];
                break;
            case "T0015":
                type = DataTypeEnum.HIS_REGISTER.getCode();
                //解析xml，并先插库
                message = message.split("<Body>")[1].split("</Body>")[0];
                break;

            //接收LIS系统数据
            case "S0019":
                type = DataTypeEnum.LIS.getCode();
                break;
            // Unknown actions keep type "" and store the whole message unchanged.
            default:
                break;
        }

        response = insertIntoSaveDataReceive(file, type, message);

        return response;
    }

    private String insertIntoSaveDataReceive(DataReceive dataReceive, String type, String message) {
        String resultCode = SUCCESS_RESULT_CODE;
        String resultContent = SUCCESS_RESULT_STRING;

        // Blank content is not stored, so responseContent keeps whatever DataReceive defaults to.
        if (StringUtils.isNotBlank(message)) {
            dataReceive.setResponseContent(message);
        }
        dataReceive.setType(type);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setHospitalCode(hospitalCode);
        int insertNum = saveDataReceiveMapper.insertData(dataReceive);
        // Any row count other than exactly 1 gives the "-1" failure response.
        if (1 != insertNum) {
            resultContent = FAILED_RESULT_STRING;
            resultCode = FAILED_RESULT_CODE;
        }

        // 发送消息队列
        DataQueueMessageDTO dto = new DataQueueMessageDTO();
        dto.setDbId(dataReceive.getId());
        dto.setType(type);
        String toMqMessage = JSONArray.toJSON(dto).toString();
        webServiceWithMQService.webServiceSendMqMessage(toMqMessage);

        return CreateInformation.setResponseMessage(resultCode, resultContent);

    }

}
