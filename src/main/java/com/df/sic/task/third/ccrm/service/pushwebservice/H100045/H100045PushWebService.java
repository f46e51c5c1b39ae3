/*
 * SOAP contract with one Run operation that takes a message version, a message type and a message
 * body, and returns a string named API_ESB_Service.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100045;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

@WebService
public interface H100045PushWebService {
    @WebResult(name = "API_ESB_Service")
    public String Run(@WebParam(name = "MessageVersion") String MessageVersion, @WebParam(name = "MessageType") String MessageType,
            @WebParam(name = "message") String message);
}
