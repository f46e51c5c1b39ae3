/*
 * Receives LIS data pushed over a SOAP web service and stores each payload as a DataReceive row.
 * It announces the row on a message queue and replies with an HL7 v2-style ACK. pushLis tags the
 * payload with the LIS type code and passes it to currentcyOperation. That method inserts the row,
 * sends a JSON queue message with the row id, type and CCRM system code, and builds the reply from
 * the insert result.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100057;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.UUID;

import javax.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

@WebService
public class H100057PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100057PushWebService {

    private static final Logger log = LoggerFactory.getLogger(H100057PushWebServiceImpl.class);

    /**
     * 对接方接收成功
     */
    private static final String CONFIRM_CODE_REVICE = "AA";

    /**
     * 对接方拒绝接收/忽略消息，可能存在的原因是：流程不需要该条消息/验证该条消息不需要执行等原因。
     */
    private static final String CONFIRM_CODE_REFUSE = "AR";

    /**
     * 对接方接收失败
     */
    private static final String CONFIRM_CODE_ERROR = "AE";

    /**
     * Stamped onto every stored record, taken from the hospital.code property.
     */
    @Value("${hospital.code}")
    private String hospitalCode;

    /**
     * Produces a 14-digit local timestamp for the ACK header; DateTimeFormatter is immutable, so
     * one static instance serves all requests.
     */
    private static final DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;

    @Override
    public String pushLis(String data) {
        log.info("接收到LIS推送消息^data:{}",data);
        DataReceive dataReceive = initDataReceive(DataTypeEnum.LIS.getCode(), data);
        return currentcyOperation(dataReceive);
    }


    private DataReceive initDataReceive(String type, String data) {
        DataReceive dataReceive = new DataReceive();
        // The same id becomes the queue message's dbId, which links the message to this row.
        dataReceive.setId(IdUtil.fastUUID());
        dataReceive.setHospitalCode(hospitalCode);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setResponseContent(data);
        dataReceive.setType(type);
        return dataReceive;
    }

    public String currentcyOperation(DataReceive dataReceive) {

        // Defaults to AE, so an insert that reports zero affected rows yields a failure
        // acknowledgement, while one or more rows yields AA.
        String confirmCode = CONFIRM_CODE_ERROR;
        if (saveDataReceiveMapper.insertData(dataReceive) > 0){
            confirmCode = CONFIRM_CODE_REVICE;
        }

        //将日志放到消息队列处理
        DataQueueMessageDTO dto = new DataQueueMessageDTO();
        dto.setDbId(dataReceive.getId());
        dto.setType(dataReceive.getType());
        dto.setSystemName(DFSystemEnum.CCRM.getCode());

        //推送消息
        webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());

        return  generaterRespMsg(confirmCode, dataReceive.getResponseContent());
    }

    /**
     * 生成返回内容
     * @param confirmCode 确认码
     * @param data data
     * @return 返回Webservice返回消息
     */
    private String generaterRespMsg(String confirmCode,String data) {

        // Placeholders are swapped by plain text replacement; each placeholder word occurs once
        // and String.replace is case-sensitive, so MSH and MSA are untouched by the msg
        // replacement.
        String responeStr = "MSH|^~\\&|HIS|WinningSoft|LIS|RuiSi|timestamp||ACK^R01|112234|P|2.4|||||CHN\rMSA|confirm|messageId|msg";
        responeStr = responeStr.replace("timestamp", df.format(LocalDateTime.now()));
        responeStr = responeStr.replace("messageId", UUID.randomUUID().toString());
        responeStr = responeStr.replace("confirm", confirmCode);
        // Compared against AA only, so any other confirm code gets the failure text.
        responeStr = responeStr.replace("msg", CONFIRM_CODE_REVICE.equalsIgnoreCase(confirmCode) ? "消息接收成功" : "消息接收失败");
        return responeStr;
    }

}
