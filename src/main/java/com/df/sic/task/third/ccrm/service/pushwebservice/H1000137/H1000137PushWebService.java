/*
 * A JAX-WS contract with a single operation, Run, which takes version, type and message as named
 * SOAP parts and returns a string.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H1000137;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * webService服务: 接收医院推送的 Base64 编码 HL7 v2 消息 (检验、微生物、PACS、患者信息)
 */
@WebService
public interface H1000137PushWebService {
    @WebResult(name = "Run")
    String Run(@WebParam(name = "MessageVersion") String MessageVersion,
               @WebParam(name = "MessageType") String MessageType,
               @WebParam(name = "Message") String Message);
}
