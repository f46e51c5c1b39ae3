/*
 * Receives Base64-encoded HL7 v2 messages over a SOAP web service, stores each recognised one as a
 * DataReceive row and returns a Base64 HL7 ACK. Run decodes the payload and reads the trigger
 * event from the MSH header through HandleMSHType. For lab messages it also inspects the ORC
 * segment to choose between the LIS and MICROBE types. currentcyOperation writes the row and, on
 * acceptance, queues a message carrying the row id. generaterRespMsg builds the reply from a
 * template, echoing the incoming message control id.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H1000137;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100088.H100088PushWebServiceImpl;
import com.df.sic.task.third.ccrm.utils.Base64Util;
import com.df.spi.hospital.api.impl.H1000137.H1000137MqDataParser;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

@WebService
public class H1000137PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H1000137PushWebService {
    private static final Logger logger = LoggerFactory.getLogger(H100088PushWebServiceImpl.class);

    /**
     * Injected from configuration and stamped on every stored record by initDataReceive.
     */
    @Value("${hospital.code}")
    private String hospitalCode;
    private static final String CONFIRM_CODE_REVICE = "AA";//接收
    private static final String CONFIRM_CODE_REFUSE = "AR";//拒绝
    private static final String CONFIRM_CODE_ERROR = "AE";//错误
    private static final String MSH = "MSH";
    private static final String PID = "PID";
    private static final String PV1 = "PV1";
    private static final String ORC = "ORC";
    private static final String OBR = "OBR";
    private static final String NTE = "NTE";
    private static final String OBX = "OBX";

    //lis R21
    private static final String LIS = "R21";

    private static final String PACS = "R01";

    private static final String HIS_BASE_NEW = "A28";

    private static final String HIS_BASE_UPDATE = "A08";
    /**
     * Formats the ACK timestamp as fourteen digits; DateTimeFormatter is immutable, so one shared
     * static instance is usable across concurrent requests.
     */
    private static final DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");


    @Autowired
    SaveDataReceiveMapper saveDataReceiveMapper;
    @Autowired
    WebServiceWithMQServiceImpl webServiceWithMQService;

    /**
     * @param MessageVersion
     * @param MessageType
     * @param Message(Base64格式的HL7数据)
     * @return base64编码的应答消息
     */
    @Override
    public String Run(String MessageVersion, String MessageType, String Message) {
        // These stay empty when Base64 decoding fails, so later parsing sees an empty string
        // rather than null.
        String mshStr = "";
        String decryptStr = "";
        String confirmCode = CONFIRM_CODE_REVICE;
        DataReceive dataReceive;
        logger.info("base64原始数据： " + Message);
        try {
            // The decoded bytes are read as UTF-8; an invalid Base64 payload throws, which sets
            // the error code AE and leaves decryptStr empty.
            byte[] decodedBytes = Base64.getDecoder().decode(Message);
            mshStr = new String(decodedBytes, StandardCharsets.UTF_8);
            decryptStr = mshStr;
        } catch (Exception e) {
            logger.error("解析base64失败:{}", e.getMessage());
            confirmCode = CONFIRM_CODE_ERROR;
        }
        logger.debug("接收到推送的数据：{}", decryptStr);
        // Yields the second component of MSH-9, e.g. "ORU^R01" gives "R01"; any parse failure
        // yields "", which falls to the default branch.
        String typeCode = HandleMSHType(decryptStr);
        dataReceive = new DataReceive();
        switch (typeCode) {
            case LIS:
                logger.info("接收到lis数据，处理lis数据开始");
                // The ORC-1 value "OK" marks an ordinary lab report; any other value, or no ORC
                // segment at all (returned as ""), is stored as MICROBE.
                String type = judgeLisOrMicrobe(decryptStr);
                if(type.equals("OK")){
                    dataReceive = initDataReceive(DataTypeEnum.LIS.getCode(), decryptStr);
                }else{
                    dataReceive = initDataReceive(DataTypeEnum.MICROBE.getCode(), decryptStr);
                }
                break;
            case PACS:
                //pacs
               dataReceive = initDataReceive(DataTypeEnum.PACS.getCode(), decryptStr);
                break;
            // A28 has no break, so it falls through and shares the HIS_BASE handling with A08.
            case HIS_BASE_NEW:
                //病人新入院
            case HIS_BASE_UPDATE:
                //病人更新了信息
                dataReceive = initDataReceive(DataTypeEnum.HIS_BASE.getCode(), decryptStr);
                break;
            default:
                // Unrecognised or unparsable messages are acknowledged without being stored or
                // queued, with AA if decoding succeeded and AE if it failed.
                return generaterRespMsg(decryptStr,confirmCode);
        }
        // Reached only after a successful decode, because a failed decode leaves an empty string
        // that takes the default branch, so confirmCode is AA here.
        String res = currentcyOperation(dataReceive, decryptStr, confirmCode);
        logger.info("处理数据结束^res:{}", res);
        return res;
    }

    private Boolean isEndanger(String hl7v2){
        String typeCode = "";
        Boolean result = true;
        try (BufferedReader reader = new BufferedReader(new StringReader(hl7v2))) {
            String firstLine = reader.readLine();
            typeCode =  firstLine.split("\\|")[2];
            if(typeCode.contains("^")){
                result = false;
            }
        } catch (Exception e) {
            logger.warn("解析医院数据流，获取typeCode失败,错误信息:{}",e.getMessage());
        }
        return result;
    }


    /**
     * Scans segments in order and returns field 1 of the first segment whose name is ORC.
     * BufferedReader.readLine splits on \r, \n or \r\n, so HL7's carriage-return separators work.
     * An ORC segment with no fields throws and is caught, returning "".
     */
    private String judgeLisOrMicrobe(String hl7v2) {
        String type = "";
        try (BufferedReader reader = new BufferedReader(new StringReader(hl7v2))) {
            String firstLine;
            while((firstLine = reader.readLine()) != null){
                String[] array = firstLine.split("\\|");
                String header = array[0];
                // 判断第一列是否为 "ORC"
                if("ORC".equals(header)){
                    // 获取第二列
                    type=array[1];
                    break;
                }
            }
        } catch (Exception e) {
            logger.warn("解析医院数据流，获取typeCode失败,错误信息:{}",e.getMessage());
        }
        return type;
    }

    /**
     * Splitting MSH on "|" makes index 0 the segment name and index 1 the encoding characters, so
     * index 8 is MSH-9 (message type). An empty input makes readLine return null, and the
     * resulting NullPointerException is caught like a short header.
     */
    private String HandleMSHType(String hl7v2) {
        String typeCode = "";
        try (BufferedReader reader = new BufferedReader(new StringReader(hl7v2))) {
            String firstLine = reader.readLine();
            typeCode = firstLine.split("\\|")[8].split("\\^")[1];
        } catch (Exception e) {
            logger.warn("解析医院数据流，获取typeCode失败,错误信息:{}",e.getMessage());
        }
        return typeCode;
    }

    /**
     * Manual harness: prints the Base64 form of a sample result message, the type code extracted
     * from it and the parser's JSON output for the same text.
     */
    public static void main(String[] args) throws Exception {

        String encodedStr = "MSH|^~\\&|MediII|MediInfo|SZFZ|DFSW|20250311083544||ORU^R01|5B35A129AC4F40B09E6BD820A18EA1AD|P|2.4\n" +
                "OBX|1|CE|IMP||心功能参数: \\X000d\\       名称               测值             成人正常参考值\\X000d\\       AO                 22mm                 20～37mm\\X000d\\       LA                 28mm                 19～40mm       \\X000d\\       LVIDd              38mm                 35～56mm       \\X000d\\       LVIDs              26mm                 23～35mm      \\X000d\\       IVSd               8mm                  6～10mm \\X000d\\       LVPWd              8mm                  6～10mm     \\X000d\\       LVEF               70%                  55～75%          \\X000d\\       FS                 38%                  29～45%    \\X000d\\2-DE： \\X000d\\各房室大小正常范围，主动脉不宽，主波高尖，重搏波清晰，主瓣清晰，启闭无殊；二尖瓣纤细，前叶双峰，后叶逆向运动。室壁不厚，室间隔与左室后壁逆向运动。肺动脉主干内径 19mm。静息状态下各切面未见室壁节段性运动异常。\\X000d\\多普勒：测主动脉流速：0.97m/s，肺动脉流速：0.92m/s。舒张期二尖瓣口血流E峰：0.76m/s,A峰：0.46m/s。\\X000d\\三尖瓣口探及少量返流信号，余各瓣膜口未见明显返流信号。\\X000d\\\\X000d\\备注：AO：主动脉内径 LA：左房内径 LVIDd：左室舒张末内径 LVIDs：左室收缩末内径\\X000d\\      IVSd：室间隔厚度 LVPWd：左室后壁厚度 LVEF：左室射血分数 FS：左室短轴缩短率|||A|||F\n" +
                "OBX|2|TX|GDT||三尖瓣轻度返流\\X000d\\\\X000d\\（报告已签发，以书面报告为准，签字有效）|||A|||F\n" +
                "OBX|3|RP|ZMF|||||A|||F\n" +
                "OBX|1|CE|IMP||心功能参数: \\X000d\\       名称               测值             成人正常参考值\\X000d\\       AO                 22mm                 20～37mm\\X000d\\       LA                 28mm                 19～40mm       \\X000d\\       LVIDd              38mm                 35～56mm       \\X000d\\       LVIDs              26mm                 23～35mm      \\X000d\\       IVSd               8mm                  6～10mm \\X000d\\       LVPWd              8mm                  6～10mm     \\X000d\\       LVEF               70%                  55～75%          \\X000d\\       FS                 38%                  29～45%    \\X000d\\2-DE： \\X000d\\各房室大小正常范围，主动脉不宽，主波高尖，重搏波清晰，主瓣清晰，启闭无殊；二尖瓣纤细，前叶双峰，后叶逆向运动。室壁不厚，室间隔与左室后壁逆向运动。肺动脉主干内径 19mm。静息状态下各切面未见室壁节段性运动异常。\\X000d\\多普勒：测主动脉流速：0.97m/s，肺动脉流速：0.92m/s。舒张期二尖瓣口血流E峰：0.76m/s,A峰：0.46m/s。\\X000d\\三尖瓣口探及少量返流信号，余各瓣膜口未见明显返流信号。\\X000d\\\\X000d\\备注：AO：主动脉内径 LA：左房内径 LVIDd：左室舒张末内径 LVIDs：左室收缩末内径\\X000d\\      IVSd：室间隔厚度 LVPWd：左室后壁厚度 LVEF：左室射血分数 FS：左室短轴缩短率|||A|||F\n" +
                "OBX|2|TX|GDT||三尖瓣轻度返流\\X000d\\\\X000d\\（报告已签发，以书面报告为准，签字有效）|||A|||F\n" +
                "OBX|3|RP|ZMF|||||A|||F\n" +
                "OBX|1|CE|IMP||心功能参数: \\X000d\\       名称               测值             成人正常参考值\\X000d\\       AO                 22mm                 20～37mm\\X000d\\       LA                 28mm                 19～40mm       \\X000d\\       LVIDd              38mm                 35～56mm       \\X000d\\       LVIDs              26mm                 23～35mm      \\X000d\\       IVSd               8mm                  6～10mm \\X000d\\       LVPWd              8mm                  6～10mm     \\X000d\\       LVEF               70%                  55～75%          \\X000d\\       FS                 38%                  29～45%    \\X000d\\2-DE： \\X000d\\各房室大小正常范围，主动脉不宽，主波高尖，重搏波清晰，主瓣清晰，启闭无殊；二尖瓣纤细，前叶双峰，后叶逆向运动。室壁不厚，室间隔与左室后壁逆向运动。肺动脉主干内径 19mm。静息状态下各切面未见室壁节段性运动异常。\\X000d\\多普勒：测主动脉流速：0.97m/s，肺动脉流速：0.92m/s。舒张期二尖瓣口血流E峰：0.76m/s,A峰：0.46m/s。\\X000d\\三尖瓣口探及少量返流信号，余各瓣膜口未见明显返流信号。\\X000d\\\\X000d\\备注：AO：主动脉内径 LA：左房内径 LVIDd：左室舒张末内径 LVIDs：左室收缩末内径\\X000d\\      IVSd：室间隔厚度 LVPWd：左室后壁厚度 LVEF：左室射血分数 FS：左室短轴缩短率|||A|||F\n" +
                "OBX|2|TX|GDT||三尖瓣轻度返流\\X000d\\\\X000d\\（报告已签发，以书面报告为准，签字有效）|||A|||F\n" +
                "OBX|3|RP|ZMF|||||A|||F";
        System.out.println(Base64Util.encode(encodedStr));
        // Built with new, outside Spring, so the injected fields stay null; HandleMSHType uses
        // only the static logger and still works.
        H1000137PushWebServiceImpl h1000137PushWebService1 = new H1000137PushWebServiceImpl();
        String s = h1000137PushWebService1.HandleMSHType(encodedStr);
        System.out.println(s);
        H1000137MqDataParser h1000137MqDataParser1 = new H1000137MqDataParser();
        // Passes an empty first argument and null as the third, so this exercises the parser on
        // the raw sample text alone.
        List<CommonLisReportVO> lisReportVOList = h1000137MqDataParser1.parseLisReport("", encodedStr, null);
        System.out.println(JSON.toJSONString(lisReportVOList));

    }

    /**
     * Each call creates a fresh random id. The decoded HL7 text, not the Base64 form, is kept as
     * the response content.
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
     * The row is inserted before the queue send, so the id carried by the message already refers
     * to a written row. Only confirmCode AA triggers the send. The reply is built the same way
     * whether or not a message was queued.
     */
    public String currentcyOperation(DataReceive dataReceive, String decryptStr, String confirmCode) {
        saveDataReceiveMapper.insertData(dataReceive);
        if(CONFIRM_CODE_REVICE.equals(confirmCode)){
            DataQueueMessageDTO dto = new DataQueueMessageDTO();
            dto.setDbId(dataReceive.getId());
            dto.setType(dataReceive.getType());
            // The queued DTO carries only the row id, the data type and the system code, not the
            // HL7 content itself.
            dto.setSystemName(DFSystemEnum.CCRM.getCode());
            webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());
        }
        return generaterRespMsg(decryptStr,confirmCode);
    }


    /**
     * 生成返回给医院的应答消息
     *
     * @param decryptStr  接收的原文
     * @param confirmCode 返回成功或者失败
     * @return Base64 返回消息
     */
    private String generaterRespMsg(String decryptStr,String confirmCode){
        // The template uses \r between segments, as HL7 does, and its lowercase words are
        // placeholders replaced by String.replace.
        String messageControlId = "";
        String responeStr = "MSH|^~\\&|MediII|MediII|LIS|LIS|timestamp||ACK|messageId|P|2.4\r" +
                "MSA|confirm|messageControlId|resultMessage";
        try (BufferedReader reader = new BufferedReader(new StringReader(decryptStr))) {
            String firstLine = reader.readLine();
            // Index 9 is MSH-10, the sender's message control id, echoed in MSA so the sender can
            // match the ACK. If the header cannot be read, this replace is skipped and the literal
            // placeholder word stays in the reply.
            messageControlId = firstLine.split("\\|")[9];
            responeStr = responeStr.replace("messageControlId", messageControlId);
        } catch (Exception e) {
            logger.error("构造返回消息时,读取医院数据流失败,错误信息:{}",e.getMessage());
        }
        responeStr = responeStr.replace("timestamp", df.format(LocalDateTime.now()));
        responeStr = responeStr.replace("confirm", confirmCode);
        // A new random UUID becomes this ACK's own message control id in its MSH header.
        responeStr = responeStr.replace("messageId",UUID.randomUUID().toString());
        // Only AE adds failure text to the MSA segment; every other code leaves the text field
        // empty.
        switch (confirmCode){
            case CONFIRM_CODE_ERROR:
                responeStr = responeStr.replace("resultMessage","消息处理失败");
                break;
            default:
                responeStr = responeStr.replace("resultMessage","");
                break;
        }
        // getBytes() without an argument encodes with the platform default charset, while incoming
        // data is decoded as UTF-8.
        String resultBase64 = Base64.getEncoder().encodeToString(responeStr.getBytes());
        return resultBase64;
    }

}
