package com.df.sic.task.third.ccrm.service.pushwebservice.H100049;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

@WebService
public interface H100049PushWebService {

    /**
     * 下发服务
     *
     * @param action  数据类型 动作
     * @param message message消息
     * @return 结果
     */
    @WebResult(name = "HIPMessageServer")
    String HIPMessageServer(@WebParam(name = "action") String action, @WebParam(name = "message") String message);

}
