/*
 * Receives pushed lab-report XML over SOAP and stores the text between the HtRequest tags as a
 * DataReceive row, stamped with a new id and the configured hospital code. It then sends the row
 * id and data type as JSON through the MQ service. manageLabReport dispatches the request,
 * insertIntoSaveDataReceive stores and enqueues it, and buildReturnStr wraps the outcome in an
 * HtResponse XML reply that echoes RecordFlow.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100091;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.sic.task.third.ccrm.utils.CreateIdByUUID;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.util.Date;

import javax.jws.WebService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

@WebService
public class H100091PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100091PushWebService {

    private static final Logger log = LoggerFactory.getLogger(H100091PushWebServiceImpl.class);
    /**
     * Only this type value is routed to storage, where it is saved under the LIS data type code.
     */
    private static final String LIS = "LabReportInfo";
    private static final String MICROBE = "";
    private static final String SUCCESS_RESULT_CODE = "1";
    private static final String FAILED_RESULT_CODE = "0";
    private static final String SUCCESS_RESULT_STRING = "处理成功！";
    private static final String FAILED_RESULT_STRING = "处理失败！";
    @Value("${hospital.code}")
    private String hospitalCode;
    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;
    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;

    @Override
    public String manageLabReport(String type, String xmlStr) {
        String result = "";
        if (LIS.equals(type)) {
            result = insertIntoSaveDataReceive(DataTypeEnum.LIS.getCode(), xmlStr);
        }
        return result;
    }

    private String insertIntoSaveDataReceive(String type, String xmlStr) {
        //处理需要插入DataReceive表的数据
        DataReceive dataReceive = new DataReceive();
        String returnStr = null;
        String returnCode = null;
        String message = null;
        String recordFlow = null;
        log.info("接收到样例机构推送数据:{}",xmlStr);
        // A blank payload is not parsed: a row is still inserted without response content, and
        // recordFlow stays null.
        if (StringUtils.isNotBlank(xmlStr)) {
            try {
                // Takes the text between the first opening tag and the next closing tag, e.g.
                // "<HtRequest>abc</HtRequest>" yields "abc"; a missing tag throws
                // ArrayIndexOutOfBoundsException, which is caught below.
                message = xmlStr.split("<HtRequest>")[1].split("</HtRequest>")[0];
                recordFlow = xmlStr.split("<RecordFlow>")[1].split("</RecordFlow>")[0];
            } catch (Exception e) {
                log.error("XML分割出错:"+e);
                // A parsing failure returns a failure reply before anything is inserted or
                // enqueued.
                return buildReturnStr(recordFlow, FAILED_RESULT_CODE, FAILED_RESULT_STRING);
            }
            dataReceive.setResponseContent(message);
        }

        dataReceive.setId(CreateIdByUUID.createId());
        dataReceive.setType(type);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setHospitalCode(hospitalCode);
        int insertNum = saveDataReceiveMapper.insertData(dataReceive);

        // Only the failure case sets code and text; leaving them null makes buildReturnStr report
        // success.
        if (1 != insertNum) {
            returnStr = FAILED_RESULT_STRING;
            returnCode = FAILED_RESULT_CODE;
        }

        //塞入MQ消息
        DataQueueMessageDTO dto = new DataQueueMessageDTO();
        // The message carries only the row id and type, so the consumer must read the stored row;
        // it is sent after every insert attempt on this path.
        dto.setDbId(dataReceive.getId());
        dto.setType(type);
        String toMqMessage = JSONArray.toJSON(dto).toString();
        webServiceWithMQService.webServiceSendMqMessage(toMqMessage);

        return buildReturnStr(recordFlow, returnCode, returnStr);
    }

    /**
     * A blank code or text defaults to the success values "1" and "处理成功！", and recordFlow is
     * inserted as given.
     */
    private String buildReturnStr(String recordFlow, String returnCode, String returnStr) {
        return "<HtResponse >\n" +
                "\t<ReturnValue>\n" +
                "<ReturnRecordFlow>" + recordFlow + "</ReturnRecordFlow>\n" +
                "\t\t<ReturnCode>" + (StringUtils.isNotBlank(returnCode) ? returnCode : SUCCESS_RESULT_CODE) + "</ReturnCode>\n" +
                "\t\t<ReturnStr>" + (StringUtils.isNotBlank(returnStr) ? returnStr : SUCCESS_RESULT_STRING) + "</ReturnStr>\n" +
                "</ReturnValue>\n" +
                "</HtResponse >";
    }
}
