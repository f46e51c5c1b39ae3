/*
 * SOAP contract with one operation that takes an action and a message string and returns a
 * response string.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100017;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

@WebService
public interface H100017PushWebService {

    @WebResult(name = "OutpatientEncounterStarted")
    /**
     * 发起受理就诊建档
     */
    public String OutpatientEncounterStarted(@WebParam(name = "action") String action, @WebParam(name = "message") String message);
}
