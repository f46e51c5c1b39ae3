/*
 * Receives pushed XML messages through a SOAP web service, keyed by a service identifier, and
 * keeps only those whose department name contains 生殖 or 妇科. messageReceive parses the message once
 * and picks the message-id and department XPath for the identifier. It then runs filterMessage on
 * the parsed root. Kept messages go to handleMessage, which inserts the raw XML as a data receive
 * row and then publishes the new row id to MQ. Every path answers with a reply from
 * CreateHNDXFYBackInformation that carries the success flag, identifier, message id and an
 * optional reason.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100046;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.XmlUtil;

import com.df.sic.common.util.JsonUtils;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.spi.hospital.api.common.util.XmlDataParser;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.util.Date;

import javax.jws.WebService;
import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.w3c.dom.Element;

@WebService
public class H100046PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100046PushWebService {

    private static final Logger logger = LoggerFactory.getLogger(H100046PushWebServiceImpl.class);

    /**
     * Hospital code read from the hospital.code property and written onto every saved row.
     */
    @Value("${hospital.code}")
    private String hospitalCode;

    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;

    /**服务标识
     * JH0410-pacs、JH0421-lis、JH0104-挂号、JH0105-更新挂号人员信息、JH0308-医嘱
     */
    private static final String EXTENSION_PACS = "JH0410";

    private static final String EXTENSION_LIS = "JH0421";

    private static final String EXTENSION_ADD_REG = "JH0104";

    private static final String EXTENSION_UPDATE_REG = "JH0105";

    private static final String EXEENSION_MEDICAL_ADVICE = "JH0308";

    // 查询Pacs报告所属科室Xpath表达式
    private static final String XPATH_DEPARTMENT_NAME_PACS = "//ClinicalDocument/participant/associatedEntity/scopingOrganization/name";

    // 查询Lis报告所属科室Xpath表达式
    private static final String XPATH_DEPARTMENT_NAME_LIS = "//ClinicalDocument/participant/associatedEntity/scopingOrganization/name";

    // 查询Reg所属科室Xpath表达式
    private static final String XPATH_DEPARTMENT_NAME_REG = "//controlActProcess/subject/encounterEvent/location/serviceDeliveryLocation/location/name/item/part/@value";

    // 查询医嘱所属科室Xpath表达式
    private static final String XPATH_DEPATMENT_NAME_MEDICAL_ADVICE = "//PORX_IN010370UV/controlActProcess/subject/combinedMedicationRequest/componentOf/encounter/location/serviceDeliveryLocation/location/name/item/part/@value";

    // 查询Pacs报告id表达式
    private static final String XPATH_MESSAGEID_PACS = "//ClinicalDocument/id[@root='2.16.156.10011.1.1']/@extension";

    // 查询Lis报告id表达式
    private static final String XPATH_MESSAGEID_LIS = "//ClinicalDocument/id[@root='1.2.156.112636.1.1.2.2.2.1']/@extension";

    /**
     * Message-id path for registrations, shared by the add (JH0104) and update (JH0105)
     * identifiers because both are handled by handleRegMessage.
     */
    private static final String XPATH_MESSAGEID_REG = "//PRPA_IN400001UV/id/@extension";

    // 查询医嘱消息id表达式
    private static final String XPATH_MESSAGEID_MEDICAL_ADVICE = "//PORX_IN010370UV/id/@extension";

    @Override
    public String messageReceive(String typeId, String message) {
        // The message is parsed once, before the identifier is checked; every branch below reads
        // its id and department from this root.
        Element element = XmlDataParser.buildDOMRoot(message);

        // Identifiers must match exactly, since a String switch compares with equals; a null
        // typeId makes the switch throw NullPointerException.
        switch (typeId){
            case EXTENSION_PACS:
                // With XPathConstants.STRING a missing node yields an empty string rather than
                // null, so the reply always gets a string id, possibly empty.
                String pacsMessageId = (String) XmlUtil.getByXPath(XPATH_MESSAGEID_PACS, element, XPathConstants.STRING);
                // The PACS and LIS department paths hold the same expression, the participant
                // organization name of the clinical document.
                boolean pacsfilterFlg = filterMessage(element, XPATH_DEPARTMENT_NAME_PACS);
                if(!pacsfilterFlg) {
                    logger.info("收到合作医院推送的数据 -> 当前数据非生殖科报告,不予处理;消息ID:{}",pacsMessageId);
                    // Filtered-out messages are neither saved nor queued; the caller gets a
                    // failure reply that states the reason.
                    return CreateHNDXFYBackInformation.setResponseMessage(false,typeId,pacsMessageId,"非生殖科报告不予处理");
                }

                // Only kept messages are persisted; the reply's success flag is handleMessage's
                // result, and the reason is left null.
                boolean pacsHandleFlg = handleMessage(DataTypeEnum.PACS.getCode(),message);
                return CreateHNDXFYBackInformation.setResponseMessage(pacsHandleFlg, typeId, pacsMessageId,null);

            case EXTENSION_LIS:
                String lisMessageId = (String) XmlUtil.getByXPath(XPATH_MESSAGEID_LIS, element, XPathConstants.STRING);
                boolean lisfilterFlg = filterMessage(element, XPATH_DEPARTMENT_NAME_LIS);
                if(!lisfilterFlg){
                    logger.info("收到合作医院推送的数据 -> 当前数据非生殖科报告,不予处理;消息ID:{}",lisMessageId);
                    return CreateHNDXFYBackInformation.setResponseMessage(false,typeId,lisMessageId,"非生殖科报告不予处理");
                }

               boolean lisHandleFlg = handleMessage(DataTypeEnum.LIS.getCode(),message);
               return CreateHNDXFYBackInformation.setResponseMessage(lisHandleFlg, typeId, lisMessageId,null);

            // Add and update registrations are both stored under the single HIS_REGISTER type;
            // typeId is passed on only so the reply can echo it.
            case EXTENSION_ADD_REG:

                return handleRegMessage(element,typeId,message);

            case EXTENSION_UPDATE_REG:

                return handleRegMessage(element,typeId,message);

            case EXEENSION_MEDICAL_ADVICE:
                String medicalAdviceMsgId = (String) XmlUtil.getByXPath(XPATH_MESSAGEID_MEDICAL_ADVICE, element, XPathConstants.STRING);
                // The prescription department is read from the encounter location of the combined
                // medication request.
                boolean medicalAdviceFilterFlg = filterMessage(element, XPATH_DEPATMENT_NAME_MEDICAL_ADVICE);
                if(!medicalAdviceFilterFlg){
                    logger.info("收到合作医院推送的数据 -> 当前数据非生殖科报告,不予处理;消息ID:{}",medicalAdviceMsgId);
                    return CreateHNDXFYBackInformation.setResponseMessage(false,typeId,medicalAdviceMsgId,"非生殖科处方数据不予处理");
                }
                boolean medicalAdviceHandleFlag = handleMessage(DataTypeEnum.HIS_MEDICATION_ADVICE.getCode(),message);
                return CreateHNDXFYBackInformation.setResponseMessage(medicalAdviceHandleFlag,typeId,medicalAdviceMsgId,null);
            default:
                // An unrecognized identifier is logged at error level and answered with a failure
                // reply whose message id is null, since no id path is known for it.
                logger.error("收到合作医院推送的数据 -> 当前服务标识的数据暂不支持接收:{}",typeId);
                return CreateHNDXFYBackInformation.setResponseMessage(false,typeId,null,"请输入正确的服务标识,当前服务事件不支持!");
        }
    }

    /**
     * 保存消息并发送MQ通知
     */
    private boolean handleMessage(String type,String message) {
        DataReceive dataReceive = new DataReceive();
        // Hutool's compact UUID (no hyphens) serves as both the row key and the dbId in the MQ
        // message, which links the notification to this row.
        String id = IdUtil.fastSimpleUUID();
        dataReceive.setId(id);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setType(type);
        // The raw XML is stored unchanged, while the MQ message carries only id, type and system
        // name, so consumers must read the content from this row.
        dataReceive.setResponseContent(message);
        dataReceive.setHospitalCode(hospitalCode);
        int insertResult = saveDataReceiveMapper.insertData(dataReceive);

        // The MQ send runs only after an insert that reports at least one affected row, so a
        // notification never names a row that was not written. An exception from the insert or the
        // send propagates out of messageReceive, and no reply is built.
        if(insertResult > 0) {
            DataQueueMessageDTO dto = new DataQueueMessageDTO();
            dto.setDbId(id);
            dto.setType(type);
            dto.setSystemName(DFSystemEnum.CCRM.getCode());
            webServiceWithMQService.webServiceSendMqMessage(JsonUtils.toJsonString(dto));
            return true;
        }else{
            logger.error("收到合作医院推送的{}数据,保存至data_receive失败,推送数据:{}",type,message);
            return false;
        }
    }

    /**
     * 按所属科室过滤数据
     */
    private boolean filterMessage(Element element, String departmentXpath) {
        // Example: a name such as 生殖医学科 or 妇科门诊 passes, while 内科, whitespace, or the empty string
        // from a missing node fails.
        String departmentName = (String) XmlUtil.getByXPath(departmentXpath, element, XPathConstants.STRING);
        return StringUtils.isNotBlank(departmentName)
                && (departmentName.contains("生殖")
                || departmentName.contains("妇科"));
    }

    /**
     * Follows the same filter-then-save flow as the PACS and LIS branches, using the registration
     * id and department paths and the HIS_REGISTER type.
     */
    private String handleRegMessage(Element element,String typeId,String message) {
        String regMessageId = (String) XmlUtil.getByXPath(XPATH_MESSAGEID_REG, element, XPathConstants.STRING);
        boolean regfilterFlg = filterMessage(element, XPATH_DEPARTMENT_NAME_REG);
        if(!regfilterFlg) {
            logger.info("收到合作医院推送的数据 -> 当前数据非生殖科挂号数据,不予处理;消息ID:{}",regMessageId);
            return CreateHNDXFYBackInformation.setResponseMessage(false,typeId,regMessageId,"非生殖科挂号数据不予处理");
        }

        boolean addRegHandleFlg = handleMessage(DataTypeEnum.HIS_REGISTER.getCode(),message);
        return CreateHNDXFYBackInformation.setResponseMessage(addRegHandleFlg, typeId, regMessageId,null);

    }
}
