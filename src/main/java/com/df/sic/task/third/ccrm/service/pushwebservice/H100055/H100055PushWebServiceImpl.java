/*
 * Receives hospital pushes through a SOAP web service and stores each raw payload as a DataReceive
 * row before replying. HL7 v2 messages enter send, which reads the event code from the MSH header,
 * maps it to a data type, then currentcyOperation inserts the row, publishes a DTO with the row id
 * and type to MQ, and builds an HL7 ACK that echoes the sender's control id. dict handles XML
 * dictionary pushes keyed by TABLENAME in the same store-then-queue way. receiveMsg stores
 * check-in-time XML, then inserts or updates the patient registration record. cloudPharmacy stores
 * prescription notifications, converts them to the matching bean and forwards them as JSON over
 * HTTP GET.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100055;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.XmlUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.HisMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.PatientRegistrationInfoMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.PatientRegistrationInfo;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.h100055.NotifytypeHosreceived;
import com.df.sic.task.third.ccrm.domain.entity.h100055.NotifytypeOfflinePay;
import com.df.sic.task.third.ccrm.domain.entity.h100055.NotifytypePay;
import com.df.sic.task.third.ccrm.domain.entity.h100055.NotifytypeRefund;
import com.df.sic.task.third.ccrm.domain.entity.h100055.NotifytypeShip;
import com.df.sic.task.third.ccrm.domain.entity.h100055.NotifytypeShipToHos;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.sic.task.third.ccrm.utils.CreateInformation;
import com.df.sic.task.third.ccrm.utils.HttpUtils;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.util.XmlDataParser;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.io.BufferedReader;
import java.io.StringReader;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.jws.WebService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;

/**
 * @description: 院方推送的所有HL7数据都经过此类
 */
@WebService
public class H100055PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100055PushWebService {

    private static final Logger log = LoggerFactory.getLogger(H100055PushWebServiceImpl.class);
    /**
     * Produces the 14-digit timestamp written into the ACK's MSH-7 field; DateTimeFormatter is
     * immutable, so one static instance serves all calls.
     */
    private static final DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /**
     * Injected from the hospital.code property and written onto every DataReceive built by
     * initDataReceive.
     */
    @Value("${hospital.code}")
    private String hospitalCode;

    /**
     * These three codes fill MSA-1 of the ACK: AR comes only from the registration department
     * filter, AE when the insert reports zero rows, AA otherwise.
     */
    private static final String CONFIRM_CODE_RECEIVE = "AA"; // 保存成功
    private static final String CONFIRM_CODE_REFUSE = "AR"; //拒绝接收
    private static final String CONFIRM_CODE_ERROR = "AE"; //保存失败
    private static final String MSH = "MSH";
    private static final String ORC = "ORC";
    private static final String PV1 = "PV1";
    /**
     * Compared against the second component of MSH-9 as extracted by HandleMSHType.
     */
    private static final String LIS = "R21";   //检验检查数据报告
    private static final String PACS = "R01";  //检验检查数据报告
    private static final String PATREG = "A28";//患者信息

    /**
     * A registration message is accepted only when its PV1 department code parses to one of these;
     * a missing or unparsable code stays 0, which is not listed, so the message is refused.
     */
    private static final int deptCode[] = {8288, 8287}; //提取的科室编码
    // 云药房药品处方相关（webservice调用参数需要套上tag）
    private static final String CLOUD_PHARMACY_NOTIFYTYPE_HEADER = "<notifyType>";
    private static final String CLOUD_PHARMACY_NOTIFYTYPE_TAIL = "</notifyType>";

    private static final String CLOUD_PHARMACY_NOTIFYTYPE_PAY = "PAY";
    private static final String CLOUD_PHARMACY_NOTIFYTYPE_OFFLINE_PAY = "OFFLINE_PAY";
    private static final String CLOUD_PHARMACY_NOTIFYTYPE_REFUND = "REFUND";
    private static final String CLOUD_PHARMACY_NOTIFYTYPE_SHIP = "SHIP";
    private static final String CLOUD_PHARMACY_NOTIFYTYPE_SHIP_TO_HOS = "SHIP_TO_HOS";
    private static final String CLOUD_PHARMACY_NOTIFYTYPE_HOSRECEIVED = "HOSRECEIVED";

    /**
     * The full URL is plain concatenation of ip, ':', port and this path, so any scheme has to
     * come from sivf.ip.
     */
    private static final String PUSH_PRESCRIPTION_STATUS_URL = "/sivf/center/cloudPrescription/status";
    @Value("${sivf.ip}")
    private String sivfIp;
    @Value("${sivf.port}")
    private String sivfPort;

    /**
     * Its insert count is the only signal of whether a payload was stored.
     */
    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;
    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;

    @Autowired
    private PatientRegistrationInfoMapper registrationInfoMapper;
    @Autowired
    private HisMapper hisMapper;
    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;

    /**
     * 接收院方推送的HL7 v2报文
     *
     * @param message
     * @return
     */
    @Override
    public String send(String message) {
        // The raw message is logged in full before any parsing.
        log.info("message is {}", message);
        // HandleMSHType never returns null, which the String switch below depends on; a header it
        // cannot parse yields "" and falls to the default branch.
        String typeCode = HandleMSHType(message);
        //typeCode取自MSH段消息类型字段的第2个组件，根据其值判断是什么类型的数据
        // 类型 MSH 中 "MSH|^~\&|JHIP|JHIP|DFSIP|DFSIP|20210629115900||ORM^O01^ORM_O01|99115900131|P|2.4"
        DataReceive dataReceive = new DataReceive();
        switch (typeCode) {
            case LIS:
                // ORC-1 equal to "OK" marks LIS data; any other value, including "" when no ORC
                // segment exists, is stored as microbe data.
                String type = judgeLisOrMicrobe(message);
                if (type.equals("OK")) {
                    dataReceive = initDataReceive(DataTypeEnum.LIS.getCode(), message);
                } else {
                    dataReceive = initDataReceive(DataTypeEnum.MICROBE.getCode(), message);
                }
                break;
            case PACS:
                dataReceive = initDataReceive(DataTypeEnum.PACS.getCode(), message);
                break;
            case PATREG:
                //首先判断科室是否为目标科室
                boolean filterDeptCode = filterDeptCode(message);
                if (!filterDeptCode) {
                    // A refused registration is neither stored nor queued; only the AR
                    // acknowledgement is returned.
                    String response = generaterRespMsg(CONFIRM_CODE_REFUSE, message, typeCode);
                    return response;
                }
                dataReceive = initDataReceive(DataTypeEnum.HIS_REGISTER.getCode(), message);
                //同步插入患者基本信息(HIS_BASE)，
                DataReceive dataReceiveForBasic = initDataReceive(DataTypeEnum.HIS_BASE.getCode(), message);
                // 使用MP层插入数据库
                currentcyOperation(dataReceiveForBasic, typeCode);
                break;
            default:
                // Unrecognised events are stored with the raw HL7 event code itself as the type.
                dataReceive = initDataReceive(typeCode, message);
        }
        return currentcyOperation(dataReceive, typeCode);
    }


    /*
        解析医院数据流，获取typeCode
     */
    private String HandleMSHType(String message) {
        String typeCode = "";
        try {
            // 使用try-with-resources,自动关闭流
            try (BufferedReader bufferedReader = new BufferedReader(new StringReader(message))) {

                // Only the first line is read, so MSH must be the first segment; readLine also
                // ends a line at a bare carriage return, the usual HL7 segment separator.
                String indexMessage = bufferedReader.readLine();
                // |需要转义
                String[] mshSplits = indexMessage.split("\\|");
                // Because MSH-1 is the separator itself, split index 8 is MSH-9: for
                // "...|20210629115900||ORM^O01^ORM_O01|..." index 8 is "ORM^O01^ORM_O01" and
                // component 1 gives "O01".
                typeCode = mshSplits[8].split("\\^")[1];
            }
        } catch (Exception e) {
            // Any failure, such as a null message, fewer than nine fields or no '^' in MSH-9, is
            // only logged and leaves typeCode as "".
            log.warn("解析医院数据流，获取typeCode失败,错误信息:{}", e.getMessage());
        }

        return typeCode;
    }


    /**
     * @param message
     * @description 用于判断是LIS还是Micobe数据
     * @return java.lang.String
     **/
    private String judgeLisOrMicrobe(String message) {

        String type = "";
        try {
            // 使用try-with-resources,自动关闭流
            try (BufferedReader bufferedReader = new BufferedReader(new StringReader(message))) {

                String indexMessage;
                // Returns ORC-1 of the first ORC segment found; later ORC segments are never
                // examined.
                while (Objects.nonNull(indexMessage = bufferedReader.readLine())) {
                    // |需要转义
                    String[] splits = indexMessage.split("\\|");
                    // A bare "ORC" line has no field 1, so splits[1] throws; the exception is
                    // caught below and "" is returned.
                    String segmentSymbol = splits[0];
                    // ORC段
                    if (ORC.equals(segmentSymbol)) {
                        type = splits[1];
                        return type;
                    }
                }
            }
        } catch (Exception e) {
            log.warn("解析医院数据流，获取typeCode失败,错误信息:{}", e.getMessage());
        }

        return type;
    }

    /**
     * Builds an unsaved row with a fresh hyphenated UUID, the configured hospital code, current
     * create and update times, and the raw payload as responseContent.
     */
    private DataReceive initDataReceive(String type, String message) {

        DataReceive dataReceive = new DataReceive();
        dataReceive.setId(IdUtil.fastUUID());
        dataReceive.setHospitalCode(hospitalCode);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setResponseContent(message);
        dataReceive.setType(type);
        return dataReceive;
    }

    /**
     * Inserts the row, publishes its id, type and the CCRM system code to MQ, and replies with an
     * ACK; the queue message is sent whether or not the insert reported rows.
     */
    public String currentcyOperation(DataReceive dataReceive, String typeCode) {

        String confirmCode = CONFIRM_CODE_ERROR; //默认出错

        // 使用MP层插入数据库
        if (saveDataReceiveMapper.insertData(dataReceive) > 0) {
            confirmCode = CONFIRM_CODE_RECEIVE;
        }

        DataQueueMessageDTO queueMessageDTO = new DataQueueMessageDTO();
        queueMessageDTO.setDbId(dataReceive.getId());
        queueMessageDTO.setType(dataReceive.getType());
        queueMessageDTO.setSystemName(DFSystemEnum.CCRM.getCode());

        //mq发送数据
        webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(queueMessageDTO).toString());
        // The control id echoed in the ACK is read back from the stored responseContent, i.e. the
        // original HL7 text.
        String replyMessage = generaterRespMsg(confirmCode, dataReceive.getResponseContent(), typeCode);

        return replyMessage;
    }

    /**
     * 构造HL7 ACK应答消息，AR表示拒绝，AE表示失败，其余表示成功
     */
    private String generaterRespMsg(String confirmCode, String message, String typeCode) {

        // Placeholders are filled with String.replace, which replaces every occurrence; segments
        // are joined with "\n". With AA for an A28 message the result is
        // "MSH|...|ACK^A28^ACK|<uuid>|P|2.4\nMSA|AA|<MSH-10 of the request>|成功".
        String responeStr = "MSH|^~\\&|DFSIC|DFSIC|JHIP|JHIP|timestamp||ACK^typeCode^ACK|messageId|P|2.4\n" +
                "MSA|confirm|messageControlId|resultMessage";

        responeStr = responeStr.replace("timestamp", df.format(LocalDateTime.now()));
        responeStr = responeStr.replace("typeCode", typeCode);
        // 生成随机UUID作为messageId
        responeStr = responeStr.replace("messageId", UUID.randomUUID().toString());
        responeStr = responeStr.replace("confirm", confirmCode);

        // Only AR and AE get specific texts; every other code, AA included, reads as success.
        switch (confirmCode) {
            case CONFIRM_CODE_REFUSE:
                responeStr = responeStr.replace("resultMessage", "拒绝");
                break;

            case CONFIRM_CODE_ERROR:
                responeStr = responeStr.replace("resultMessage", "失败");
                break;
            default:
                responeStr = responeStr.replace("resultMessage", "成功");

        }
        try (BufferedReader bufferedReader = new BufferedReader(new StringReader(message))) {
            String indexMessage = bufferedReader.readLine();
            // Split index 9 is MSH-10, the sender's message control id; if the first line is
            // missing or too short, the literal text "messageControlId" stays in the reply.
            String messageSid = indexMessage.split("\\|")[9];
            String[] mshSplits = indexMessage.split("\\|");
            responeStr = responeStr.replace("messageControlId", messageSid);
        } catch (Exception e) {
            log.warn("构造返回消息时,读取医院数据流失败,错误信息:{}", e.getMessage());
        }
        return responeStr;
    }


    /**
     * 接收院方推送的字典数据
     *
     * @param dataDict
     * @return
     */
    @Override
    public String dict(String dataDict) {
        log.info("dataDict:{}\n", dataDict);
        DataReceive dataReceive;
        // Dictionary replies use the strings "false" and "true" rather than HL7 codes.
        String confirmCode = "false";
        String type;

        if (StringUtils.isBlank(dataDict)) {
            return CreateSDFYBackInformation.setResponseMessage(confirmCode, "");
        }
        // 从xml数据中获取字典名称
        String tablename = StringUtils.substringBetween(dataDict, "<TABLENAME>", "</TABLENAME>");

        if (StringUtils.isBlank(tablename)) {
            return CreateSDFYBackInformation.setResponseMessage(confirmCode, "");
        }
        // Only these four table names are stored; any other name is answered with "false" and
        // nothing is saved or queued.
        switch (tablename) {
            case "JHIP_DICT_YPZD":
                type = DataTypeEnum.MEDICINE.getCode();
                break;
            case "HIS_DICT_USER":
                type = DataTypeEnum.HIS_PERSONNEL.getCode();
                break;
            case "JHIP_DICT_PROJECT":
                type = DataTypeEnum.NON_PHARMACEUTICAL.getCode();
                break;
            case "HIS_RECIPE_PAY":
                type = DataTypeEnum.OUTPATIENT_PRESCRIPTION_PAYMENT.getCode();
                break;
            default:
                return CreateSDFYBackInformation.setResponseMessage(confirmCode, "");
        }
        // 去除<![CDATA[ ]]>这个包装
        String message = dataDict.replace("<![CDATA[", "");
        dataDict = message.replace("]]>", "");
        dataReceive = initDataReceive(type, dataDict);

        // 使用MP层插入数据库
        if (saveDataReceiveMapper.insertData(dataReceive) > 0) {
            confirmCode = "true";
        }

        // Unlike currentcyOperation, this DTO carries no system name; it is sent whether or not
        // the insert succeeded.
        DataQueueMessageDTO queueMessageDTO = new DataQueueMessageDTO();
        queueMessageDTO.setDbId(dataReceive.getId());
        queueMessageDTO.setType(dataReceive.getType());
        //mq发送数据
        webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(queueMessageDTO).toString());
        String replyMessage = CreateSDFYBackInformation.setResponseMessage(confirmCode, "");
        return replyMessage;
    }

    // 推送:院方门诊挂号签到时间,xml格式
    @Override
    public String receiveMsg(String message) {
        log.info("收到示例医院院方推送数据, 数据内容:\n{}", message);

        // Blank input is answered with code "1" and is not stored.
        if (StringUtils.isBlank(message)) {
            return CreateSDFYBackInformation.setResponseMessage("1", "暂不支持空数据!");
        }
        DataReceive dataReceive = initDataReceive(DataTypeEnum.CHECKINTIME.getCode(), message);
        // The raw XML is saved before parsing and its insert count is ignored, so the row exists
        // even if handleCheckInTime later fails; nothing is queued on this path.
        saveDataReceiveMapper.insertData(dataReceive);

        return handleCheckInTime(message);
    }


    /**
     * @param message 院方推送过来的药房处方信息XML字符串
     * @return
     * @description 用于接收院方推送过来的药房处方信息(包含支付，退药，配药回传等)
     **/
    @Override
    public String cloudPharmacy(String message) {
        // Stored under the literal type "Cloud_Pharmacy" before validation, so payloads with a
        // blank or unknown notify type are still kept.
        DataReceive dataReceive = initDataReceive("Cloud_Pharmacy", message);
        saveDataReceiveMapper.insertData(dataReceive);

        String notifytype = StringUtils.substringBetween(message, CLOUD_PHARMACY_NOTIFYTYPE_HEADER, CLOUD_PHARMACY_NOTIFYTYPE_TAIL);
        if (StringUtils.isBlank(notifytype)) {
            return CreateSDFYBackInformation.setResponseMessage(false, "事件通知类型不得未空！");
        }
        Object notifytypeBO;
        switch (notifytype) {
            case CLOUD_PHARMACY_NOTIFYTYPE_PAY:
                // Each notify type has its own bean class, filled from the whole XML document by
                // xml2Bean.
                notifytypeBO = xml2Bean(message, NotifytypePay.class);
                break;
            case CLOUD_PHARMACY_NOTIFYTYPE_OFFLINE_PAY:
                notifytypeBO = xml2Bean(message, NotifytypeOfflinePay.class);
                break;
            case CLOUD_PHARMACY_NOTIFYTYPE_REFUND:
                notifytypeBO = xml2Bean(message, NotifytypeRefund.class);
                break;
            case CLOUD_PHARMACY_NOTIFYTYPE_SHIP:
                notifytypeBO = xml2Bean(message, NotifytypeShip.class);
                break;
            case CLOUD_PHARMACY_NOTIFYTYPE_SHIP_TO_HOS:
                notifytypeBO = xml2Bean(message, NotifytypeShipToHos.class);
                break;
            case CLOUD_PHARMACY_NOTIFYTYPE_HOSRECEIVED:
                notifytypeBO = xml2Bean(message, NotifytypeHosreceived.class);
                break;
            default:
                return CreateSDFYBackInformation.setResponseMessage(false, "未知事件通知类型！");
        }
        // 推送到SIVF(入参为json)
        if (pushPrescriptionStatus2Sivf(notifytype, JSON.toJSONString(notifytypeBO))) {
            log.info("推送云药房处方状态至SIVF成功");
            return CreateSDFYBackInformation.setResponseMessage(true, "");
        }
        log.error("推送云药房处方状态至SIVF失败,推送数据:{}", JSON.toJSONString(notifytypeBO));
        return CreateSDFYBackInformation.setResponseMessage(false, "处理消息失败！");
    }

    /**
     * Sends the notify type and the bean's JSON as the query parameters "type" and "jsonStr"; the
     * response body is not examined, and any exception maps to false.
     */
    private Boolean pushPrescriptionStatus2Sivf(String type, String str) {

        Map<String, String> mapParam = new HashMap<>(2);
        mapParam.put("type", type);
        mapParam.put("jsonStr", str);

        try {
            HttpUtils.doGet(sivfIp + ":" + sivfPort + PUSH_PRESCRIPTION_STATUS_URL, mapParam);

        } catch (Exception exception) {
            return false;
        }
        return true;
    }


    /**
     * @param xml  字符串
     * @param clas Bean对象
     * @return
     * @Description: xml格式字符串转Bean
     */
    private <T> T xml2Bean(String xml, Class<T> clas) {
        // The XML is flattened into a map keyed by element names, which are then copied onto bean
        // properties of the same names.
        Map<String, Object> xmlMap = XmlUtil.xmlToMap(xml);
        return BeanUtil.mapToBean(xmlMap, clas, false, CopyOptions.create());
    }


    /**
     * Steps: load the CHECKINTIME XPath config, parse the VO, require visit number and check-in
     * time, then insert when no registration exists for the visit number or update otherwise; a
     * zero row count from either write yields code "1", success yields "0".
     */
    private String handleCheckInTime(String xmlData) {

        // 1.获取配置,用于解析XML数据
        InterfaceConfig interfaceConfig = interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.CHECKINTIME.getCode());
        // 2.解析数据,生成VO对象
        PatientRegistrationInfoVO patientRegistrationInfoVO = (PatientRegistrationInfoVO) XmlDataParser.parse(interfaceConfig.getVoXpathConfig(), xmlData, PatientRegistrationInfoVO.class);

        String visitNumber = patientRegistrationInfoVO.getVisitNumber();
        String checkInTime = patientRegistrationInfoVO.getCheckInTime();

        // 3.判断挂号VO中的 就诊号码与签到时间是否为空
        if (StringUtils.isBlank(visitNumber) || StringUtils.isBlank(checkInTime)) {
            log.error("处理签到时间数据 - 院方推送数据就诊号码或签到时间为空,就诊号码:{}, 签到时间:{}", visitNumber, checkInTime);

            String replyMessage = CreateInformation.setResponseMessage("1", "就诊号码或签到时间不得为空!");
            return replyMessage;
        }
        // 4.根据就诊号码visitNumber,获取挂号信息表中的数据
        List<PatientRegistrationInfo> patientRegistrationInfos = registrationInfoMapper.queryByVisitNumber(visitNumber);
        // 5.1 如果 "挂号信息表"中不存在该条记录,插入
        if (CollectionUtils.isEmpty(patientRegistrationInfos)) {
            //新增
            if (hisMapper.insertPatientRegisterationInfo(patientRegistrationInfoVO) == 0) {
                log.error("处理签到时间数据 - 新增挂号数据失败,就诊号码:{},签到时间:{}", visitNumber, checkInTime);

                String replyMessage = CreateInformation.setResponseMessage("1", "失败");
                return replyMessage;
            }
        } else {
            // 5.2 如果 "挂号信息表"中存在该条记录,更新签到时间
            //修改
            if (hisMapper.updatePatientRegisterationInfoByVisitNumber(patientRegistrationInfoVO) == 0) {
                log.error("处理签到时间数据 - 修改签到时间失败,就诊号码:{}, 签到时间:{}", visitNumber, checkInTime);

                String replyMessage = CreateInformation.setResponseMessage("1", "失败");
                return replyMessage;
            }
        }
        log.info("处理签到时间数据 - 成功,就诊号码:{}", visitNumber);
        // 6.返回成功
        String replyMessage = CreateInformation.setResponseMessage("0", "成功");
        return replyMessage;
    }

    /**
     * 只收目标科室的挂号消息
     *
     * @param message
     * @return 匹配上科室返回true，否则返回false
     */
    private boolean filterDeptCode(String message) {
        String patientRegisterInfoStr = "";
        // Starts at 0, which is not in deptCode, so any path that fails to parse a code ends in
        // refusal.
        Integer deptCodeFromMessage = new Integer(0);


        if (StringUtils.isNotBlank(message)) {

            //3.1 使用try-with-resources,自动关闭流
            try (BufferedReader bufferedReader = new BufferedReader(new StringReader(message))) {
                String indexMessage = null;
                // 3.2遍历读取院方数据 - 过滤PV1数据流
                while ((indexMessage = bufferedReader.readLine()) != null) {
                    // 3.2.1通过字符|拆分
                    String[] msgLines = indexMessage.split("\\|");
                    String segmentSymbol = msgLines[0];
                    if (PV1.equals(segmentSymbol)) {
                        patientRegisterInfoStr = indexMessage;
                    }
                }
            } catch (Exception e) {
                log.warn("读取医院PV1数据流失败,错误信息:{}", e.getMessage());
            }

            if (StringUtils.isNotBlank(patientRegisterInfoStr)) {
                try {
                    String[] pv1Line = patientRegisterInfoStr.split("\\|");
                    // Index 3 is PV1-3, since index 0 holds "PV1"; for "PV1|1|O|^^^8288" this is
                    // "^^^8288", whose split keeps the leading empties as ["", "", "", "8288"], so
                    // component 3 is 8288 and the message is accepted.
                    String visitDeptInfoStr = pv1Line[3];
                    //如果PV1中的字段third不空
                    if (!"".equals(visitDeptInfoStr)) {
                        String[] visitDeptInfos = visitDeptInfoStr.split("\\^");
                        // A non-numeric component throws NumberFormatException; too few
                        // components, or a PV1 line whose trailing empty fields were dropped by
                        // split, throw IndexOutOfBoundsException; both are caught and leave the
                        // code at 0.
                        deptCodeFromMessage = Integer.valueOf(visitDeptInfos[3]);
                    }
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    log.warn("解析PV1科室编码失败,错误信息:{}", e.getMessage());
                }
            }
        } else {
            log.warn("报告中的挂号数据解析失败");
        }
        // The Integer is unboxed for the linear scan in contains.
        return contains(deptCode, deptCodeFromMessage);
    }

    //任意一个相等则为true，不等则false
    public static boolean contains(int[] numbersArr, int target) {
        for (int i = 0; i < numbersArr.length; i++) {
            if (numbersArr[i] == target) {
                return true;
            }
        }
        return false;
    }


}
