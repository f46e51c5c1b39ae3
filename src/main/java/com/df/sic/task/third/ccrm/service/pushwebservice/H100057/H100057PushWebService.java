/*
 * Declares a SOAP endpoint that takes one string parameter named data and returns one string named
 * pushLis.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100057;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * webService服务:lis医院推送数据
 **/

@WebService
public interface H100057PushWebService {

    @WebResult(name = "pushLis")
    String pushLis(@WebParam(name = "data") String data);


}
