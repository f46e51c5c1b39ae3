/*
 * Takes pushed SOAP messages that carry a Base64 document, keeps only reports from listed
 * departments with a supported document type, and stores them. HIPMessageServer cuts the type and
 * content out of the raw message by tag text, then decodes and parses the content. It filters on
 * the department XPath, maps the type, inserts a DataReceive row built by initDataReceive and
 * queues a JSON message pointing at that row id. Every reply comes from makeResponeMsg.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100099;

import cn.hutool.core.codec.Base64;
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

@WebService
public class  H100099PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100099PushWebService{
    private static final Logger log = LoggerFactory.getLogger(H100099PushWebServiceImpl.class);
    @Value("${hospital.code}")
    private String hospitalCode;
    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;
    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;

    /**
     * Document type values accepted in the message: 01001 maps to LIS, 01002 to MICROBE, and
     * anything else is refused.
     */
    private static final String DOCUMENT_TYPE_LIS = "01001";
    private static final String DOCUMENT_TYPE_MICROBE = "01002";
    /**
     * These tags are matched as plain text, so only the first pair counts, and a tag written with
     * attributes does not match.
     */
    private static final String LABEL_DOCUMENT_TYPE_HEADER = "<DocumentType>";
    private static final String LABEL_DOCUMENT_TYPE_END = "</DocumentType>";
    private static final String LABEL_DOCUMENT_CONTENT_HEADER = "<DocumentContent>";
    private static final String LABEL_DOCUMENT_CONTENT_END = "</DocumentContent>";

    /**
     * Read as strings, these XPaths yield an empty string when the node is missing.
     */
    private static final String XPATH_DEPARTMENT = "//structuredBody/E0077";
    private static final String XPATH_PATIENTNAME = "//structuredBody/E0004";
    private static final String XPATH_MEDICALCARDNUM = "//structuredBody/E0000";

    /**
     * 需要对接的科室代码
     */
    private static final List<String> departmentCodes = Arrays.asList("45","49","972","1001","1002","1006","1010","1011","1012","1036");

    private static String responeMsg = "<Response>\n" +
            "	<Header>\n" +
            "		<SourceSystem>DF</SourceSystem>\n" +
            "		<MessageID>%s</MessageID>\n" +
            "	</Header>\n" +
            "	<Body>\n" +
            "		<ResultCode>%s</ResultCode>\n" +
            "		<ResultContent>%s</ResultContent>\n" +
            "	</Body>\n" +
            "</Response>\n";

    @Override
    public String HIPMessageServer(String action, String message) {
        String documentType = StringUtils.substringBetween(message, LABEL_DOCUMENT_TYPE_HEADER, LABEL_DOCUMENT_TYPE_END);
        String documentContent = StringUtils.substringBetween(message, LABEL_DOCUMENT_CONTENT_HEADER, LABEL_DOCUMENT_CONTENT_END);
        // substringBetween gives null for an absent tag, so isBlank covers both a missing tag and
        // an empty one.
        if (StringUtils.isBlank(documentType) || StringUtils.isBlank(documentContent)) {
            return makeResponeMsg(1, "文档类型或文档内容不得未空！");
        }

        documentContent = Base64.decodeStr(documentContent);
        Element element = XmlDataParser.buildDOMRoot(documentContent);
        String departmentCode = (String) XmlUtil.getByXPath(XPATH_DEPARTMENT, element, XPathConstants.STRING);
        // A missing department node gives an empty string, which is not in the list, so the report
        // is skipped with code 0. This filter runs before the type check, so an unsupported type
        // from an unlisted department also gets 0, not 1.
        if (!departmentCodes.contains(departmentCode)) {
            String patientName = (String) XmlUtil.getByXPath(XPATH_PATIENTNAME, element, XPathConstants.STRING);
            String medicalCardNum = (String) XmlUtil.getByXPath(XPATH_MEDICALCARDNUM, element, XPathConstants.STRING);
            log.info("非生殖相关的报告，不予处理,科室编码：{}, 姓名：{}, 登记号：{}", departmentCode, patientName, medicalCardNum);
            return makeResponeMsg(0, "非生殖相关的报告，不予处理");
        }

        String type;
        switch (documentType) {
            case DOCUMENT_TYPE_LIS:
                type = DataTypeEnum.LIS.getCode();
                break;
            case DOCUMENT_TYPE_MICROBE:
                type = DataTypeEnum.MICROBE.getCode();
                break;
            default:
                return makeResponeMsg(1, "暂不支持的文档类型！");
        }
        // initDataReceive assigns the row id before the insert, so the queue message can carry it.
        DataReceive dataReceive = initDataReceive(type, documentContent);
        int saveResult = saveDataReceiveMapper.insertData(dataReceive);
        //发送MQ消息
        DataQueueMessageDTO dto = new DataQueueMessageDTO();
        dto.setDbId(dataReceive.getId());
        dto.setType(dataReceive.getType());
        dto.setSystemName(DFSystemEnum.CCRM.getCode());
        // The message is sent whatever saveResult is. Only the returned code reflects the insert:
        // 0 when at least one row was inserted, 1 otherwise.
        webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());
        return makeResponeMsg(saveResult > 0 ? 0 : 1, null);
    }


    /**
     * 生成响应消息
     */
    private String makeResponeMsg(Integer code, String msg) {
        // For example, makeResponeMsg(0, null) yields ResultCode 0 and ResultContent 成功, with a
        // new MessageID each call.
        if (0 == code && StringUtils.isBlank(msg)) {
            msg = "成功";
        }
        return String.format(responeMsg, IdUtil.fastSimpleUUID(), code, msg);
    }


    /**
     * Stores the decoded XML rather than the Base64 form, with a hyphenated UUID as id and the
     * configured hospital code.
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
}
