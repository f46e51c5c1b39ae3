package com.df.sic.task.third.ccrm.service.pushwebservice.H100022;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 *  LIS 推送结果WebService 服务暴露接口
 **/
@WebService
public interface H100022PushWebService {

    /**
     * @param data  xml格式
     * @return 回执报文
     */
    @WebResult(name = "busProcess")
    String busProcess(@WebParam(name = "data") String data);

}
