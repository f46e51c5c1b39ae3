/*
 * Declares a SOAP operation named Run that takes a message version, a message type and a message,
 * all strings, and returns one string.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100058;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * webService服务:PACS等医院推送数据
 **/

@WebService
public interface H100058PushWebService {
    @WebResult(name = "Run")
    String Run(@WebParam(name ="MessageVersion") String MessageVersion,
               @WebParam(name ="MessageType") String MessageType,
               @WebParam(name ="Message") String message);

}
