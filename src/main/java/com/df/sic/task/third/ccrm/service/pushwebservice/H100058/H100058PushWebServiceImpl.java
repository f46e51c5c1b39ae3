/*
 * Receives Base64-encoded, pipe-delimited HL7-style messages over SOAP, classifies each by the
 * type code in its MSH header, stores the accepted ones and answers with a Base64 acknowledgement.
 * Run decodes the payload and reads the code through HandleMSHType, and for R21 messages it uses
 * judgeLisOrMicrobe to tell lab results from microbe results. initDataReceive builds the record,
 * and currentcyOperation inserts it and queues a JSON notice. generaterRespMsg builds the reply,
 * which echoes the sender's control id. Unrecognised codes are neither stored nor queued and get
 * an AR reply.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100058;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.sic.task.third.ccrm.utils.CreateIdByUUID;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.UUID;

import javax.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import java.util.Base64;

/**
 * Webservice接口
 * 接收医院推送的检验、微生物、PACS、基础数据、病历及冻结款消息
 **/
@WebService
public class H100058PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100058PushWebService {

    private static final Logger log = LoggerFactory.getLogger(H100058PushWebServiceImpl.class);

    @Value("${hospital.code}")
    private String hospitalCode;

    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;

    /**
     * DateTimeFormatter is immutable, so one static instance can serve concurrent calls; it gives
     * the reply timestamp as fourteen digits.
     */
    private static final DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /**
     * 对接方接收成功
     */
    private static final String CONFIRM_CODE_RECEIVE = "AA";

    /**
     * 对接方拒绝接收/忽略消息，可能存在的原因是：流程不需要该条消息/验证该条消息不需要执行等原因。
     */
    private static final String CONFIRM_CODE_REFUSE = "AR";

    /**
     * 对接方接收失败
     */
    private static final String CONFIRM_CODE_ERROR = "AE";

    /**
     * MSH为每条消息的第一段，ORC代表医嘱信息。
     * */
    private static final String MSH = "MSH";
    private static final String ORC = "ORC";

    /**
    * 基础数据
    */
    private static final String HIS_BASE_A01="A01";
    private static final String HIS_BASE_A31="A31";
    /**
     * 病历数据
     */
    private static final String HIS_MREC_I12 ="I12";

    /**
     * 检验
     */
    private static final String LIS = "R21";
    /**
     * PACS
     */
    private static final String PACS = "R01";

    /**
     * 冻结款
     */
    private static final String FROZEN_PAYMENT_O09 ="O09";

    @Override
    public String Run(String messageVersion, String messageType, String message) {

        // If decoding fails the array stays empty, so the later steps see an empty message and it
        // ends up refused with AR.
        byte[] messagebase64decodebytearray = new byte[0];
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so wrapped payloads still decode.
            messagebase64decodebytearray = Base64.getMimeDecoder().decode(message);
        } catch (IllegalArgumentException e) {
            log.error("Base64 Decoder failed error is {}",e.getMessage());
        }

        String base64Data = new String(messagebase64decodebytearray);
        log.info("message is {}",base64Data);
        String typeCode = HandleMSHType(base64Data);

        DataReceive dataReceive = new DataReceive();

        String id = CreateIdByUUID.createId();
        dataReceive.setId(id);

        // typeCode is never null here, because HandleMSHType starts from an empty string, so the
        // string switch cannot throw; A01 and A31 both map to the base-data type.
        switch (typeCode) {
            case LIS: {
                // Only the exact ORC value OK selects lab results; the empty result from a message
                // with no ORC segment classifies it as microbe.
                String type = judgeLisOrMicrobe(base64Data);
                if (type.equals("OK")) {
                    dataReceive = initDataReceive(DataTypeEnum.LIS.getCode(), base64Data);
                } else {
                    dataReceive = initDataReceive(DataTypeEnum.MICROBE.getCode(), base64Data);
                }
                break;
            }
            case PACS: {
                dataReceive = initDataReceive(DataTypeEnum.PACS.getCode(),base64Data);
                break;
            }
            case HIS_BASE_A01:{
                dataReceive = initDataReceive(DataTypeEnum.HIS_BASE.getCode(),base64Data);
                break;
            }
            case HIS_BASE_A31:{
                dataReceive = initDataReceive(DataTypeEnum.HIS_BASE.getCode(),base64Data);
                break;

            }
            case HIS_MREC_I12:{
                dataReceive= initDataReceive(DataTypeEnum.HIS_MEDICAL_RECORD.getCode(),base64Data);
                break;

            }
            case FROZEN_PAYMENT_O09:{
                dataReceive= initDataReceive(DataTypeEnum.FROZEN_PAYMENT.getCode(),base64Data);
                break;
            }
            default: {
                //没有匹配到case，说明不是我们约定的消息类型
                log.info("useless data do nothing...");
                // The flag true makes the reply carry the unrecognised code as the refusal reason.
                return generaterRespMsg(CONFIRM_CODE_REFUSE, base64Data, typeCode, true);
            }
        }

        return currentcyOperation(dataReceive, typeCode);
    }

    /**
     * 解析第一行(MSH段)，获取TypeCode类型。
     * @param data 消息
     * @return TypeCode
     */
    private String HandleMSHType(String data) {
        String typeCode = "";
        //将原始数据放到缓存流中
        try (BufferedReader bd = new BufferedReader(new StringReader(data))) {
            String line = bd.readLine();
            // Takes the element at index 8 of the pipe split and returns its second caret
            // component; for example, ORU^R21^ORU yields R21. An empty message (readLine returns
            // null), a short header or a field without a caret throws, and the catch keeps the
            // empty code.
            typeCode = line.split("\\|")[8].split("\\^")[1];
        } catch (Exception e) {
            log.warn("解析医院数据流，获取typeCode失败,错误信息:{}", e.getMessage());
        }
        return typeCode;
    }

    /**
     * 取第一个ORC段的第二个字段，
     * 为OK则属于检验，否则属于微生物
     *
     * @param data data
     * @return ORC段第二个字段，未找到时为空串
     */
    private String judgeLisOrMicrobe(String data) {
        String type = "";
        //将原始数据放到缓存流中
        try (BufferedReader bd = new BufferedReader(new StringReader(data))) {
            String line;
            // Stops at the first ORC segment, so any later ORC segments are ignored.
            while ((line = bd.readLine()) != null) {
                String[] array = line.split("\\|");
                String header = array[0];
                if (ORC.equals(header)) {
                    // A line of only ORC or ORC| splits into one element, so this index throws and
                    // the catch keeps the empty result.
                    type = array[1];
                    break;
                }
            }
        } catch (Exception e) {
            log.warn("解析医院数据流，获取typeCode失败,错误信息:{}", e.getMessage());
        }
        return type;
    }

    private DataReceive initDataReceive(String type, String data) {
        DataReceive dataReceive = new DataReceive();
        // This fresh UUID is the id that currentcyOperation later sends in the queue notice.
        dataReceive.setId(IdUtil.fastUUID());
        dataReceive.setHospitalCode(hospitalCode);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        // The decoded text is kept here, and generaterRespMsg later reads the sender's control id
        // from it.
        dataReceive.setResponseContent(data);
        dataReceive.setType(type);
        return dataReceive;
    }


    /**
     * The queue notice is sent whether or not the insert reported a row, so the insert count alone
     * decides between AA and AE.
     */
    public String currentcyOperation(DataReceive dataReceive, String typeCode) {

        String confirmCode = CONFIRM_CODE_ERROR;
        if (saveDataReceiveMapper.insertData(dataReceive) > 0){
            confirmCode = CONFIRM_CODE_RECEIVE;
        }

        //将日志放到消息队列处理
        DataQueueMessageDTO dto = new DataQueueMessageDTO();
        dto.setDbId(dataReceive.getId());
        dto.setType(dataReceive.getType());
        dto.setSystemName(DFSystemEnum.CCRM.getCode());

        //推送消息
        webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());

        return  generaterRespMsg(confirmCode, dataReceive.getResponseContent(), typeCode, false);
    }

    /**
     * 生成返回内容
     * @param confirmCode 确认码
     * @param data 原始数据，如果不是约定的推送消息，需要提供原始消息
     * @param typeCode 如果不是约定的推送消息，需要提供消息类型代码
     * @param isUseless 是否是无用消息，如果是，则将提供无用消息(以便返回时填写无用原因)
     * @return 返回Webservice返回消息
     */
    private String generaterRespMsg(String confirmCode,String data, String typeCode,boolean isUseless) {

        // String.replace swaps every literal occurrence of each placeholder word, and the MSH and
        // MSA segments are separated by a carriage return.
        String responeStr = "MSH|^~\\&|SZXT|SZXT|MediII|MediII|timestamp||ACK^typeCode^ACK|messageId|P|2.4\rMSA|confirm|messageControlId";
        responeStr = responeStr.replace("timestamp", df.format(LocalDateTime.now()));
        responeStr = responeStr.replace("typeCode", typeCode);
        responeStr = responeStr.replace("messageId", UUID.randomUUID().toString());
        responeStr = responeStr.replace("confirm", confirmCode);
        try (BufferedReader bd = new BufferedReader(new StringReader(data))) {
            String line = bd.readLine();
            //医院流水号
            String messageControlId = line.split("\\|")[9];
            String[] split = line.split("\\|");
            responeStr = responeStr.replace("messageControlId", messageControlId);
        }catch (Exception e) {
            log.warn("构造返回消息时,读取医院数据流失败,错误信息:{}", e.getMessage());
        }

        // The fields after the control id carry the refusal text for unrecognised codes and stay
        // empty for handled ones.
        if(isUseless){
            responeStr = responeStr + "|此消息TypeCode："+typeCode+"，不是约定的推送消息。|||";
        }else {
            responeStr = responeStr + "||||";
        }

        // 返回消息内容
        responeStr = Base64.getEncoder().encodeToString(responeStr.getBytes(StandardCharsets.UTF_8));

        return responeStr.replaceAll("\\r|\\n","");
    }

}
