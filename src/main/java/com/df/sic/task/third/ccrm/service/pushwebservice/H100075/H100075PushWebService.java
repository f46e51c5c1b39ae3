package com.df.sic.task.third.ccrm.service.pushwebservice.H100075;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * @Description : 报告推送给客户端 服务端
 * @param action     接口类型
 * @param message    message
 */
@WebService
public interface H100075PushWebService {
    @WebResult(name = "MessageServer")
    String MessageServer(@WebParam(name = "action")  String action, @WebParam(name = "message") String message);
}
