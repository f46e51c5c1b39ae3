/*
 * JAX-WS SOAP service contract that exposes a single operation, Run, taking and returning plain
 * strings.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100088;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

@WebService
public interface H100088PushWebService {

    /**
     * The returned string appears as the API_ESB_Service element, and the three inputs arrive as
     * the MessageVersion, MessageType and message elements.
     */
    @WebResult(name = "API_ESB_Service")
    String Run(
            @WebParam(name = "MessageVersion") String MessageVersion,
            @WebParam(name = "MessageType") String MessageType,
            @WebParam(name = "message") String message);
}
