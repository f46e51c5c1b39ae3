/*
 * SOAP endpoint that accepts pushed HIS documents, classifies each by its action code, stores its
 * Body as a receive record and notifies a queue through the web-service MQ helper.
 * HIPMessageServer cuts out and re-wraps the Body, parses it to a DOM, reads the department by
 * XPath, maps the action to a data type, then inserts the record and enqueues its id. Every
 * outcome is returned as an XML Response string built by makeResponeMsg: code 0 for success or
 * accepted-but-ignored, code 1 for errors.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H1000169;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.XmlUtil;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.spi.hospital.api.common.util.XmlDataParser;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.jws.WebService;
import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.w3c.dom.Element;

/**
 * @Description 消息推送接口实现类
 */
@WebService
public class H1000169PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H1000169PushWebService {
    private static final Logger log = LoggerFactory.getLogger(H1000169PushWebServiceImpl.class);

    /**
     * 医院代码
     */
    @Value("${hospital.code}")
    private String hospitalCode;

    /**
     * webservice消息接收及推送处理类
     */
    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;

    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;


    /**
     * Action codes HIPMessageServer accepts; any other value is rejected with result code 1 and
     * nothing is stored.
     */
    private static final String HIS_BASE = "T0004";
    private static final String HIS_REG = "T0015";
    private static final String HIS_MEDICATION = "T0001";

    /**
     * 文档类型开始和结束标签
     */
    private static final String LABEL_DOCUMENT_TYPE_HEADER = "<DocumentType>";
    private static final String LABEL_DOCUMENT_TYPE_END = "</DocumentType>";
    /**
     * 文档内容开始和结束标签
     */
    private static final String LABEL_DOCUMENT_CONTENT_HEADER = "<Body>";
    private static final String LABEL_DOCUMENT_CONTENT_END = "</Body>";
    /**
     * 获取建档部门路径
     */
    private static final String XPATH_DEPARTMENT = "//Body/OutpatientEncounterStartedRt/PAADMOPDeptDesc";

    private static final List<String> departmentCodes = Arrays.asList("45", "49", "972", "1001", "1002", "1006", "1010", "1011", "1012", "1036");

    private static final String XPATH_PATIENTNAME = "//structuredBody/E0004";


    private static final String XPATH_MEDICALCARDNUM = "//structuredBody/E0000";

    /**
     * Template whose three %s slots are filled in order by makeResponeMsg with a fresh message id,
     * the result code and the result text.
     */
    private static String responeMsg = "<Response>\n" +
            "\t<Header>\n" +
            "\t\t<SourceSystem>DF</SourceSystem>\n" +
            "\t\t<MessageID>%s</MessageID>\n" +
            "\t</Header>\n" +
            "\t<Body>\n" +
            "\t\t<ResultCode>%s</ResultCode>\n" +
            "\t\t<ResultContent>%s</ResultContent>\n" +
            "\t</Body>\n" +
            "</Response>\n";

    @Override
    public String HIPMessageServer(String action, String message) {
        log.debug("接收到消息推送，文档类型：{}, 文档内容：{}", action, message);
        //获取文档内容
        String documentContent = StringUtils.substringBetween(message, LABEL_DOCUMENT_CONTENT_HEADER, LABEL_DOCUMENT_CONTENT_END);

        if (StringUtils.isBlank(action) || StringUtils.isBlank(documentContent)) {
            return makeResponeMsg(1, "文档类型或文档内容不得未空！");
        }

        //重新拼凑documentContent
        documentContent = LABEL_DOCUMENT_CONTENT_HEADER + documentContent + LABEL_DOCUMENT_CONTENT_END;

        Element element = XmlDataParser.buildDOMRoot(documentContent);
        String type;

        // Read for every action but used only by the register case; an XPath string query with no
        // matching node gives an empty string, so a register message with no department falls into
        // the not-processed branch.
        String departmentName = (String) XmlUtil.getByXPath(XPATH_DEPARTMENT, element, XPathConstants.STRING);
        switch (action) {
            case HIS_BASE:
                type = DataTypeEnum.HIS_BASE.getCode();
                break;
            case HIS_REG:
                // Register messages whose department lacks the reproductive keyword get code 0 but
                // are neither stored nor queued; e.g. action T0015 with a dermatology department
                // returns the "received, not processed" text without touching the database.
                if (!departmentName.contains("生殖")) {
                    log.debug("非生殖的已接收,暂不处理！科室:{}", departmentName);
                    return makeResponeMsg(0, "非生殖的已接收,暂不处理！");
                }
                type = DataTypeEnum.HIS_REGISTER.getCode();
                break;
            case HIS_MEDICATION:
                type = DataTypeEnum.HIS_MEDICATION_ADVICE.getCode();
                break;
            default:
                log.error("接收到推送消息暂不支持的文档类型：{}", action);
                return makeResponeMsg(1, "暂不支持的文档类型！");
        }

        DataReceive dataReceive = initDataReceive(type, documentContent);
        int saveResult = saveDataReceiveMapper.insertData(dataReceive);


        // The queue message carries only the stored id, the type and the CCRM system code; it is
        // sent whether or not the insert reported a row, and saveResult only decides the response
        // code.
        DataQueueMessageDTO dto = new DataQueueMessageDTO();
        dto.setDbId(dataReceive.getId());
        dto.setType(dataReceive.getType());
        dto.setSystemName(DFSystemEnum.CCRM.getCode());
        webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());


        log.debug("接收到推送消息数据入库结果：{}", saveResult);

        // Example: saveResult 1 gives code 0, and makeResponeMsg fills in the default success
        // text; saveResult 0 gives code 1 with a null msg, which String.format renders as the text
        // "null".
        return makeResponeMsg((saveResult > 0 ? 0 : 1), null);
    }


    private String makeResponeMsg(Integer code, String msg) {
        // Only a success code with blank text gets the default success text; any other code keeps
        // the msg passed in.
        if (0 == code && StringUtils.isBlank(msg)) {
            msg = "成功";
        }
        // fastSimpleUUID gives a hyphen-free UUID for the response MessageID, unrelated to the
        // stored record's id.
        return String.format(responeMsg, IdUtil.fastSimpleUUID(), code, msg);
    }

    /**
     * 初始化接收文档
     *
     * @param type 文档类型
     * @param data 文档内容
     * @return 已初始过的接收文档
     */
    private DataReceive initDataReceive(String type, String data) {
        DataReceive dataReceive = new DataReceive();
        // A hyphenated UUID becomes the record id, and the same value later goes into the queue
        // message so consumers can find the row; no message id is set on this record.
        dataReceive.setId(IdUtil.fastUUID());
        dataReceive.setHospitalCode(hospitalCode);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setResponseContent(data);
        dataReceive.setType(type);
        return dataReceive;
    }


}
