/*
 * Receives a Base64-encoded HL7 v2 message through Run, decodes it, checks that every line starts
 * with a known segment name, and stores the decoded text as a DataReceive record. The MSH line
 * supplies the message control ID, and the presence of OUL^R21 decides whether the record is typed
 * LIS or HIS_BASE. currentcyOperation saves the record and publishes an MQ notice only for an AA
 * code, then generaterRespMsg builds the Base64 HL7 ACK that is returned to the caller.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100045;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import java.util.Base64;

@WebService
public class H100045PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100045PushWebService {

    private final static Logger logger = LoggerFactory.getLogger(H100045PushWebServiceImpl.class);

    /**
     * Injected from the hospital.code property and written onto every stored record.
     */
    @Value("${hospital.code}")
    private String hospitalCode;//HosCode

    //确认码
    private static final String CONFIRM_CODE_REVICE = "AA";
    private static final String CONFIRM_CODE_REFUSE = "AR";
    private static final String CONFIRM_CODE_ERROR = "AE";

    private static final String MSH = "MSH";
    private static final String PID = "PID";
    private static final String PV1 = "PV1";
    private static final String ORC = "ORC";
    private static final String OBR = "OBR";
    private static final String NTE = "NTE";
    private static final String OBX = "OBX";//HL7结构体头一览

    private static final DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");//固定头格式

    @Autowired
    SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    WebServiceWithMQServiceImpl webServiceWithMQService;

    @Override
    public String Run(String MessageVersion, String MessageType, String Message) {
        String mshStr = "";//MSH段字符串
        String messageControlId = "";//消息控制ID字段
        String decryptStr = "";//解析后字符串

        logger.info("准备解析LIS实体类的HL7： " + Message);

        //解析成字符串
        try {
            // The MIME decoder ignores line separators inside the Base64 text; on bad input the
            // exception is caught, mshStr and decryptStr stay empty, and the reply carries AE.
            byte[] bytes = Base64.getMimeDecoder().decode(Message);

            // Decodes with the platform default charset.
            String decoded = new String(bytes);
            if (decoded.contains("[\n\r]")) {
                mshStr = decoded.replaceAll("[\n\r]", "\n");
            } else {
                mshStr = decoded;
            }
            logger.info("解析LIS实体类初始值： " + JSON.toJSONString(mshStr));


            decryptStr = mshStr;
        } catch (IllegalArgumentException e) {
            logger.error("解析base64失败:{}", e.getMessage());
        }

        //Message是全部信息
        Integer rightCount = 0;//接口定义字段出现总量
        Integer errCount = 0;//总行数
        // readLine splits on \n, \r or \r\n, so HL7 segments separated only by \r are still read
        // one per line.
        try (BufferedReader bd = new BufferedReader(new StringReader(mshStr))) {
            String str;
            while ((str = bd.readLine()) != null) {
                // Counts every line, including blank ones, so one unknown or empty line makes the
                // counts differ. For example, MSH, PID and OBX give 3 and 3, but adding a blank
                // line gives 4 and 3, which produces AE.
                errCount++;
                String[] array = str.split("\\|");//数组以|为分割子字段
                String header = array[0];//获取第一项
                if (MSH.equals(header) || PID.equals(header) || PV1.equals(header) || ORC.equals(header) ||
                        OBR.equals(header) || NTE.equals(header) || OBX.equals(header)) {
                    rightCount++;
                }
                switch (header) {
                    case MSH:
                        // Keeps the last MSH line. If none is found, mshStr stays the whole
                        // decoded text.
                        mshStr = str;
                        break;
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            logger.warn("读取医院LIS数据流失败,错误信息:{}", e.getMessage());
        }
        // Because MSH-1 is the separator itself, array[9] is MSH-10, the message control ID.
        String[] array = mshStr.split("\\|");//数组以|为分割子字段
        //结果定义
        DataReceive dataReceive = null;
        messageControlId = array.length > 9 ? array[9] : "";
        String code = "";
        // AA needs every line recognised and an MSH with at least ten fields; otherwise AE.
        if (rightCount.equals(errCount) && array.length > 9) {
            code = CONFIRM_CODE_REVICE;
        } else {
            code = CONFIRM_CODE_ERROR;
        }
        //OUL^R21 消息按LIS数据处理
        if (mshStr.contains("OUL^R21")) {
            // Stores the full decoded message, not only the MSH line.
            dataReceive = initDataReceive(DataTypeEnum.LIS.getCode(), decryptStr, hospitalCode);
        } else {
            dataReceive = initDataReceive(DataTypeEnum.HIS_BASE.getCode(), decryptStr, hospitalCode);
        }

        return currentcyOperation(dataReceive, messageControlId, code);
    }

    private DataReceive initDataReceive(String type, String data, String HosCode) {
        DataReceive dataReceive = new DataReceive();
        dataReceive.setId(IdUtil.fastUUID());
        dataReceive.setHospitalCode(HosCode);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setResponseContent(data);
        dataReceive.setType(type);
        return dataReceive;
    }

    /**
     * The record is inserted whatever the code, so rejected messages are kept too; only AA
     * triggers the queue message with the record id, type and CCRM system code.
     */
    public String currentcyOperation(DataReceive dataReceive, String messageControlId, String code) {
        //1.落地存储
        saveDataReceiveMapper.insertData(dataReceive);


        //2.成功时发送MQ消息,生成回执字段
        if (CONFIRM_CODE_REVICE.equals(code)) {
            DataQueueMessageDTO dto = new DataQueueMessageDTO();
            dto.setDbId(dataReceive.getId());
            dto.setType(dataReceive.getType());
            dto.setSystemName(DFSystemEnum.CCRM.getCode());
            webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());
        }

        return generaterRespMsg(code, messageControlId);
    }

    // 生成Base64编码的HL7 ACK回执
    private String generaterRespMsg(String confirmCode, String messageControlId) {
        // Placeholder words are swapped by plain text replacement. MSA-1 receives the confirm code
        // and MSA-2 echoes the sender's control ID, which is empty when MSH was too short.
        String responeStr = "MSH|^~\\&|EMPI|Mediinfo|MediII|Mediinfo|timestamp||ACK^A28^ACK|messageId|P|2.4\rMSA|confirm|messageControlId";
        responeStr = responeStr.replace("timestamp", df.format(LocalDateTime.now()));
        responeStr = responeStr.replace("messageId", UUID.randomUUID().toString());
        responeStr = responeStr.replace("confirm", confirmCode);
        responeStr = responeStr.replace("messageControlId", messageControlId);
        // Encoded with the basic encoder, so the reply has no line breaks; the bytes use the
        // default charset.
        String resultBase64 = Base64.getEncoder().encodeToString(responeStr.getBytes());
        return resultBase64;
    }

    public static void main(String[] args) throws Exception {

    }

}
