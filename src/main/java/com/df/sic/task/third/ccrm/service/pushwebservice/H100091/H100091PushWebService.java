/*
 * Declares a SOAP web service with one operation, manageLabReport, taking a type and an XML string
 * and returning a string.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100091;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

@WebService
public interface H100091PushWebService {

    @WebResult(name = "manageLabReport")
    String manageLabReport(@WebParam(name = "type") String type, @WebParam(name = "xmlStr") String xmlStr);

}
