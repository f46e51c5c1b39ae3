/*
 * Receives Base64-encoded HL7 v2 messages through a SOAP web service and answers each one with a
 * Base64-encoded HL7 ACK. Run decodes the payload and reads the trigger event from the MSH
 * segment. Only R21 messages are then split into ordinary or microbiology lab data by the ORC
 * segment. Those are wrapped in a DataReceive, stored through the mapper, and announced on the
 * message queue by currentcyOperation. generaterRespMsg builds the ACK and echoes the sender's
 * message control id; every other message type gets a reject ACK without being stored.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100088;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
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

@WebService()
public class H100088PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100088PushWebService {

    private static final Logger logger = LoggerFactory.getLogger(H100088PushWebServiceImpl.class);

    @Value("${hospital.code}")
    private String hospitalCode;

    /**
     * HL7 acknowledgement codes placed in MSA-1: AA accepted, AR rejected, AE application error.
     */
    private static final String CONFIRM_CODE_REVICE = "AA";
    private static final String CONFIRM_CODE_REFUSE = "AR";
    private static final String CONFIRM_CODE_ERROR = "AE";
    private static final String MSH = "MSH";
    private static final String PID = "PID";
    private static final String PV1 = "PV1";
    private static final String ORC = "ORC";
    private static final String OBR = "OBR";
    private static final String NTE = "NTE";
    private static final String OBX = "OBX";

    /**
     * Trigger event expected as the second component of MSH-9, e.g. "OUL^R21"; only this event is
     * stored.
     */
    private static final String LIS = "R21";
    /**
     * Format of the timestamp written into MSH-7 of the ACK.
     */
    private static final DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    @Autowired
    SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    WebServiceWithMQServiceImpl webServiceWithMQService;

    @Override
    public String Run(String MessageVersion, String MessageType, String Message) {
        // If Base64 decoding fails, decryptStr stays empty and confirmCode becomes AE. The parsers
        // below then fail on the empty text and yield empty results, so nothing is stored and an
        // AE ACK is returned.
        String mshStr = "";
        String decryptStr = "";
        String confirmCode = CONFIRM_CODE_REVICE;
        logger.info("base64原始数据： " + Message);
        try {
            byte[] decodedBytes = Base64.getDecoder().decode(Message);
            mshStr = new String(decodedBytes, StandardCharsets.UTF_8);
            decryptStr = mshStr;
        } catch (Exception e) {
            logger.error("解析base64失败:{}",e.getMessage());
            confirmCode = CONFIRM_CODE_ERROR;
        }
        // 识别消息的类型
        String typeCode = HandleMSHType(decryptStr);
        DataReceive dataReceive = new DataReceive();
        // Any trigger event other than R21, including the empty string from a parse failure,
        // leaves dataReceive without an id. currentcyOperation reads that as a message to reject.
        switch (typeCode) {
            case LIS:
                // 进一步识别是普通检验还是微生物检验
                String type = judgeLisOrMicrobe(decryptStr);
                // ORC-1 equal to "OK" means ordinary lab results. Anything else, including a
                // message with no ORC segment (empty type), is filed as microbiology.
                if (type.equals("OK")) {
                    // 普通检验
                    dataReceive = initDataReceive(DataTypeEnum.LIS.getCode(), decryptStr);
                } else {
                    // 微生物检验
                    dataReceive = initDataReceive(DataTypeEnum.MICROBE.getCode(), decryptStr);
                }
                break;
            default:
                break;
        }
        return currentcyOperation(dataReceive, decryptStr, confirmCode);
    }

    /**
     * 判断是否是危急值
     */
    private Boolean isEndanger(String hl7v2) {
        Boolean endanger = true;
        String typeCode = "";
        try (BufferedReader reader = new BufferedReader(new StringReader(hl7v2))) {
            String str = reader.readLine();
            typeCode = str.split("\\|")[2];
            if (typeCode.contains("^")) {
                endanger = false;
            }
        } catch (Exception e) {
            logger.warn("解析医院数据流，获取typeCode失败,错误信息:{}", e.getMessage());
        }
        return endanger;
    }

    /**
     * 取ORC段的第二个字段，OK表示普通检验，其余为微生物检验
     */
    private String judgeLisOrMicrobe(String hl7v2) {
        String type = "";
        try (BufferedReader reader = new BufferedReader(new StringReader(hl7v2))) {
            String str;
            while ((str = reader.readLine()) != null) {
                String[] array = str.split("\\|");
                String header = array[0];
                if (ORC.equals(header)) {
                    type = array[1];
                    break;
                }
            }
        } catch (Exception e) {
            logger.warn("解析医院数据流，获取typeCode失败,错误信息:{}", e.getMessage());
        }
        return type;
    }


    /**
     * 获取医院数据流中的typeCode
     */
    private String HandleMSHType(String hl7v2) {
        String typeCode = "";
        try (BufferedReader reader = new BufferedReader(new StringReader(hl7v2))) {
            String str = reader.readLine();
            // 每两个竖线之间的才是属性值，数组索引从0开始
            typeCode = str.split("\\|")[8].split("\\^")[1];
        } catch (Exception e) {
            logger.warn("解析医院数据流，获取typeCode失败,错误信息:{}", e.getMessage());
        }
        return typeCode;
    }

    /**
     * Builds the row to persist with a fresh UUID as id, the configured hospital code, and the
     * whole decoded message as its content. Both timestamps are set to the current moment.
     */
    private DataReceive initDataReceive(String type, String data) {
        DataReceive dataReceive = new DataReceive();
        dataReceive.setId(IdUtil.fastUUID());
        dataReceive.setHospitalCode(hospitalCode);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setResponseContent(data);
        dataReceive.setType(type);
        return dataReceive;
    }

    /**
     * A missing id marks a message that initDataReceive never built. In that case AA is downgraded
     * to AR and any other code is kept, with no database write. Otherwise the row is inserted
     * first, so the queue message, which carries only the row id and type, always refers to an
     * existing record. The queue is notified only for AA.
     */
    public String currentcyOperation(DataReceive dataReceive, String decryptStr, String confirmCode) {
        if (dataReceive.getId() == null) {
            return generaterRespMsg(decryptStr, CONFIRM_CODE_REVICE.equals(confirmCode) ? CONFIRM_CODE_REFUSE : confirmCode);
        }
        saveDataReceiveMapper.insertData(dataReceive);
        if (CONFIRM_CODE_REVICE.equals(confirmCode)) {
            DataQueueMessageDTO dto = new DataQueueMessageDTO();
            dto.setDbId(dataReceive.getId());
            dto.setType(dataReceive.getType());
            dto.setSystemName(DFSystemEnum.CCRM.getCode());
            webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());
        }
        return generaterRespMsg(decryptStr, confirmCode);
    }

    /**
     * 构造返回消息
     */
    private String generaterRespMsg(String decryptStr, String confirmCode) {
        // The template's placeholder words are swapped for real values below. If the incoming
        // message cannot be read, the messageControlId placeholder is left as it is.
        String messageControlId = "";
        String responeStr = "MSH|^~\\&|MediII|MediII|LIS|LIS|timestamp||ACK|messageId|P|2.4\rMSA|confirm|messageControlId|resultMessage";
        try (BufferedReader reader = new BufferedReader(new StringReader(decryptStr))) {
            String str = reader.readLine();
            // 每两个竖线之间的才是属性值，数组索引从0开始
            messageControlId = str.split("\\|")[9];
            responeStr = responeStr.replace("messageControlId", messageControlId);
        } catch (Exception e) {
            logger.error("构造返回消息时,读取医院数据流失败,错误信息:{}", e.getMessage());
        }
        responeStr = responeStr.replace("timestamp", df.format(LocalDateTime.now()));
        responeStr = responeStr.replace("confirm", confirmCode);
        // A new random UUID becomes the ACK's own control id in MSH-10.
        responeStr = responeStr.replace("messageId", UUID.randomUUID().toString());
        // Only AE carries a failure text in MSA-3; AA and AR leave it blank.
        switch (confirmCode) {
            case CONFIRM_CODE_ERROR:
                responeStr = responeStr.replace("resultMessage", "消息处理失败");
                break;
            default:
                responeStr = responeStr.replace("resultMessage", "");
        }

        String resultBase64 = Base64.getEncoder().encodeToString(responeStr.getBytes());
        return resultBase64;
    }

    /**
     * Stand-alone check that Base64-decodes an embedded sample message and prints it as UTF-8
     * text, without calling the service methods.
     */
    public static void main(String[] args) throws Exception {
        String encodedStr = "TVNIfF5+XCZ8TWVkaUlJfE1lZGlJbmZvfENDUk18TkpERnwyMDI0MDcwMzE2MzkwMHx8T1VMXlIyMV5PVUxfUjIxfDUxREMyMzIzNEIyNjQ4NERCNDZDMUVFRkREMjJDRjIxfFB8Mi40DVBJRHx8MDAyMDI1MDU0NF4wXl5eMHwwMDIwMjUwNTQ0Xl5eSkcwMX4wMDIwMjUwNTQ0Xl5eSkcwMn5eXl5KRzAzfl5eXkpHMDR+Xl5eSkcwNX4wMDIwMjUwNTQ0Xl5eSkcwNn5eXl5KRzA3fl5eXkpHMDh+Xl5eSkcwOXwwfF7mnajkuL3pnJ58fHwyfHx86ZmV6KW/55yB5b2s5Y6/5Lic5aSn6KGXNjPlj7cmXl5eXl5eXl5+Xl5eXl5eV15+Xl5eXl5eUnx8Xl5eXl5eMTM1NzEwMzY2MzB8Xl5eXl5efHxefHxeXl4wMXw2MTA0MjcxOTY0MTAwMzAwMlh8fHxefHx8fF58fF58fHx8MA1QVjF8MXxPfF5eXjEwMjgm55y856eR6Zeo6K+KfFJ8fHwwMDc0MDdeXuaoiuWwj+Won3x8fDFefHx8fHwwfHx8Mnx8fHx8fHx8fHx8fHx8fHx8fHx8fDJ8fHxeXl4xXnx8MjAyNDA3MDMxNDUyMDB8fHx8fHx8Vnx8Xl4NT1JDfE9LfDIyNDA3MDM1MzkwNV5eNjY0MDQ4ODA1fHx8SVB8fHx8MjAyNDA3MDMxNDUyMDB8fDAwNzQwN15e5qiK5bCP5aiffDAwNzQwN15e5qiK5bCP5aiffHx8fF5eMDB8MTAyOF7nnLznp5Hpl6jor4peMXwNT0JSfDF8MjI0MDcwMzUzOTA1Xl42NjQwNDg4MDV8fEYwMDAwMDAwODE0MF7lh53ooYDlm5vpoblb5aSNXXx8fHx8Xnx8fDMwMDJe5qOA6aqM56eRfHx8MDAwMyYwMDAzXl5eJnxeXnx86LS555SofDB8fHx8fHx8fHx8fHx8fHx8fHwwQkxHfCoNT0JYfDF8U1R8MDIwMzAwMl7lh53ooYDphbbljp/mtLvliqjluqZeXlBUQXx8OTkuMDB8XiV8ODQtLTEyOHxOfHx8Rnx8fHx8Ql4wXkFBQV5efF7lh53lm7rms5UNT0JYfDJ8U1R8MDIwMzAxMF7lh53ooYDphbbljp/ml7bpl7QoU3RhZ28pXl5QVChTdGFnbyl8fDEzLjMwfF7np5J8MTEtLTE0fE58fHxGfHx8fHxCXjBeQUFBXl58XuWHneWbuuazlQ1PQlh8M3xTVHwwMjAzMDEyXua0u+WMlumDqOWIhuWHneihgOa0u+mFtuavlOWAvF5eQVBQVCBSfHwxLjAzfF58fE58fHxGfHx8fHxCXjBeQUFBXl58XuWHneWbuuazlQ1PQlh8NHxTVHwwMjAzMDEzXuWHneihgOmFtuaXtumXtOavlOWAvF5eVFQgUnx8MS4wN3xefHxOfHx8Rnx8fHx8Ql4wXkFBQV5efF7lh53lm7rms5UNT0JYfDV8U1R8MTQwNTAwMTVe5rS75YyW6YOo5YiG5Yed6KGA6YW25pe26Ze0KFN0YWdvKV5eQVBUVChTdGFnbyl8fDM1LjAwfF7np5J8MjgtLTQzLjV8Tnx8fEZ8fHx8fEJeMF5BQUFeXnxe5Yed5Zu65rOVDU9CWHw2fFNUfDE0MDUwMDE2XuWHneihgOmFtuaXtumXtF5eVFR8fDE4LjMwfF7np5J8MTQtLTIxfE58fHxGfHx8fHxCXjBeQUFBXl58XuWHneWbuuazlQ1PQlh8N3xTVHwxNDA1MDAxOF7nuqTnu7Tom4vnmb3ljp/lkKvph49eXkZJQnx8Mi4xM3xeZy9MfDIuMDAtLTQuMDB8Tnx8fEZ8fHx8fEJeMF5BQUFeXnxe5Yed5Zu65rOVDU9CWHw4fFNUfDE0MDUwMDI5XuWHneihgOmFtuWOn+WbvemZheagh+WHhuWMluavlOWAvF5eSU5SfHwxLjAxfF58MC45NC0tMS4zMHxOfHx8Rnx8fHx8Ql4wXkFBQV5efF7lh53lm7rms5UNT0JYfDl8U1R8MTQwNzAwNDle6KGA5rWG5Yed6KGA6YW25Y6f5pe26Ze05q+U5YC8Xl5QVFJ8fDEuMDB8XnwwLjk0LS0xLjI0fE58fHxGfHx8fHxCXjBeQUFBXl58XuWHneWbuuazlQ0N";
        try {
            byte[] decodedBytes = Base64.getDecoder().decode(encodedStr);
            String decodedStr = new String(decodedBytes, StandardCharsets.UTF_8);
            System.out.println("Decoded string: " + decodedStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
