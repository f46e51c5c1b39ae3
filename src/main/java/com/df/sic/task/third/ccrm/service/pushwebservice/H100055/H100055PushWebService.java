package com.df.sic.task.third.ccrm.service.pushwebservice.H100055;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * The WebParam and WebResult names fix the element names in each SOAP request and response, so
 * renaming them breaks existing callers even if Java names stay.
 */
@WebService
public interface H100055PushWebService {
    /**
     * 下发服务
     * @param hl7v2 HL7v2消息，以字符串形式传输
     * @return 结果
     */
    @WebResult(name = "send")
    String send(@WebParam(name = "hl7v2") String hl7v2);
    /**
     * 数据同步服务
     * @param dictDictionary 字典信息XML格式
     * @return 结果
     */
    @WebResult(name = "dict")
    String dict(@WebParam(name = "dictDictionary") String dictDictionary);
    /**
     * 数据同步
     * @param message 消息
     * @return 结果
     */
    @WebResult(name = "receiveMsg")
    String receiveMsg(@WebParam(name = "message") String message);
    /**
     * 采用互联网+第三方
     * @param message 消息
     * @return 结果
     */
    @WebResult(name = "cloudPharmacy")
    String cloudPharmacy(@WebParam(name = "message") String message);

}
