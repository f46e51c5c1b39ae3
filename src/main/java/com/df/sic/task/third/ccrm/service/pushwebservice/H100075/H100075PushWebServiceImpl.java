/*
 * Receives an action code and a message over a SOAP web service and stores the message as a
 * DataReceive record typed by the action. MessageServer maps the action to a DataTypeEnum code and
 * passes the record to insertIntoSaveDataReceive. That method pulls SourceSystem and MessageID out
 * of the message's XML tags, inserts the record, and queues a JSON message with the record id and
 * type when the message text passes filter. The reply is built from the extracted tags plus a
 * result code and text.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100075;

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

/**
 * @Description : 报告推送给客户端 服务端
 */

@WebService
public class H100075PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100075PushWebService {
    private static final Logger log = LoggerFactory.getLogger(H100075PushWebServiceImpl.class);
    /**
     * T004 and T004New map to HIS_BASE, T0015 and T0015New to HIS_REGISTER; HIS_ACTION is also
     * searched for as text by filter.
     */
    private static final String HIS_ACTION = "T004";
    private static final String HIS_ACTION_NEW = "T004New";
    private static final String HIS_REGISTER = "T0015";
    private static final String HIS_REGISTER_NEW = "T0015New";

    /**
     * 成功
     */
    private static final String SUCCESS_RESULT_CODE = "0" ;
    /**
     * 失败
     */
    private static final String FAILED_RESULT_CODE = "-1" ;

    /**
     * Reply text paired with the result codes above.
     */
    private static final String SUCCESS_RESULT_STRING = "成功" ;
    private static final String FAILED_RESULT_STRING = "失败" ;

    /**
     * Stamped onto every stored record.
     */
    @Value("${hospital.code}")
    private String hospitalCode;
    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;
    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;


    /**
     *
     * @param action     接口类型
     * @param message    message
     * @return
     */
    @Override
    public String MessageServer(String action, String message){
        // Stays empty when the action matches none of the four codes, and the record is still
        // stored with that empty type.
        String type = "";
        String response = "";
        log.info("获取到数据,action:{},----message:{}",action,message);

        DataReceive dataReceive = new DataReceive();
        // The id is set before the insert so the same value becomes the queue message's dbId.
        String id = CreateIdByUUID.createId();
        dataReceive.setId(id);
        if(HIS_ACTION.equals(action) || HIS_ACTION_NEW.equals(action)){
            //接口类型
            type = DataTypeEnum.HIS_BASE.getCode();
        }else if(HIS_REGISTER.equals(action) || HIS_REGISTER_NEW.equals(action)){
            type = DataTypeEnum.HIS_REGISTER.getCode();
        }
        response = insertIntoSaveDataReceive(dataReceive, type, message);
        return response;
    }

    /**
     * 过滤器
     * @param message
     * @return
     * true 需要处理的消息
     * false 其他消息
     */
    private boolean filter(String message){

        // Plain substring checks against the whole message body, so a keyword anywhere in the XML
        // matches, including the literal T004.
        return message.contains("生殖") ||
                message.contains("妇产科门诊") ||
                message.contains("泌尿外科门诊") ||
                message.contains("体检中心") ||
                message.contains(HIS_ACTION);
    }

    /**
     * Traces the tag extraction: splitting on the opening tag leaves "11</SourceSystem> ...", and
     * splitting that on the closing tag prints "11".
     */
    public static void main(String[] args) {
        String s = "<Request>\n" +
                "\t<Header>\n" +
                "\t\t<SourceSystem>11</SourceSystem> \n" +
                "\t\t<MessageID></MessageID>\n";
        System.out.println(s.split("<SourceSystem>")[1].split("</SourceSystem>")[0]);
    }

    /**
     * 数据入库处理
     *
     * @param dataReceive
     */
    private String insertIntoSaveDataReceive(DataReceive dataReceive, String type, String message) {
        // Starts as success; only an insert count other than 1 switches it to failure.
        String resultCode = "0";
        String resultContent = "成功";
        String sourceSystem = "";
        String messageId = "";
        // For a blank message the response content is not set, and SourceSystem and MessageID stay
        // empty.
        if (StringUtils.isNotBlank(message)) {
            dataReceive.setResponseContent(message);
            try {
                // A missing tag makes index 1 out of range and the exception is swallowed; if only
                // MessageID is missing, SourceSystem keeps its value.
                sourceSystem = message.split("<SourceSystem>")[1].split("</SourceSystem>")[0];
                messageId = message.split("<MessageID>")[1].split("</MessageID>")[0];
            } catch (Exception e) {
                //ignore
            }
        }
        dataReceive.setType(type);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setHospitalCode(hospitalCode);
        int insertNum = saveDataReceiveMapper.insertData(dataReceive);
        if (1 != insertNum) {
            resultContent = FAILED_RESULT_STRING;
            resultCode = FAILED_RESULT_CODE;
        }

        DataQueueMessageDTO dto = new DataQueueMessageDTO();
        dto.setDbId(dataReceive.getId());
        dto.setType(type);
        String toMqMessage = JSONArray.toJSON(dto).toString();
        // Whether to queue is decided by filter alone, regardless of whether the insert succeeded.
        boolean filter = filter(message);
        if (filter) {
            log.info("获取到需要处理的数据");
            webServiceWithMQService.webServiceSendMqMessage(toMqMessage);
        }
        // The reply echoes the caller's SourceSystem and MessageID with the result code and text.
        return CreateInformation.setResponseMessage(sourceSystem, messageId, resultCode, resultContent);
    }
}
