package com.df.sic.task.third.ccrm.service.pushwebservice.H1000169;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

@WebService
public interface H1000169PushWebService {
    /**
     * 消息推送
     *
     * @param action  文档类型
     * @param message 文档内容
     * @return 响应消息
     */
    @WebResult(name = "HIPMessageServer")
    String HIPMessageServer(@WebParam(name = "action") String action, @WebParam(name = "message") String message);
}
