package com.df.sic.task.third.ccrm.service.pushwebservice.H100040;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * @Description CCRM 人员Service
 */

@WebService
public interface H100040PushWebService {

    /**
     * @param action  服务代码
     * @param message 请求参数
     * @description: 根据参数类型的不同选择不同的方法,并返回处理结果(没有具体结果成功与否)
     */
    @WebResult(name = "messageReceive")
    String messageReceive(@WebParam(name = "action") String action, @WebParam(name = "message") String message);

}
