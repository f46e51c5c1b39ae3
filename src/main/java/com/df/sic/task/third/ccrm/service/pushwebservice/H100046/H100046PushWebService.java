package com.df.sic.task.third.ccrm.service.pushwebservice.H100046;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * @Description 推送消息接收Service
 */

@WebService
public interface H100046PushWebService {


    /**
     * @param typeId  服务id(typeid)
     * @param message 请求参数
     * @description: 根据参数类型的不同选择不同的方法,并返回处理结果(没有具体结果成功与否)
     */
    @WebResult(name = "messageReceive")
    String messageReceive(@WebParam(name = "typeId") String typeId, @WebParam(name = "message") String message);

}
