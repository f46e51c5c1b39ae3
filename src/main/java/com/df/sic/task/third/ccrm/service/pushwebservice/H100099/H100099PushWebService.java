/*
 * Declares the SOAP endpoint that receives pushed lab-report messages as an action and message
 * pair and returns a string.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100099;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

@WebService
public interface H100099PushWebService {
    /**
     * 接收推送的检验报告消息
     */
     @WebResult(name = "HIPMessageServer")
     String HIPMessageServer(@WebParam(name = "action") String action, @WebParam(name = "message") String message);
}
