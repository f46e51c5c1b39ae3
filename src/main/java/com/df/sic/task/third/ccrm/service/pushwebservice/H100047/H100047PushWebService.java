package com.df.sic.task.third.ccrm.service.pushwebservice.H100047;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * 第三方推送数据的webservice
 */
@WebService
public interface H100047PushWebService {

   /**
    * pacs检查结果
    */
   @WebResult(name = "pacsHistory")
   String pacsHistory(@WebParam(name ="data")String data);

   /**
    * 病历接口
    */
   @WebResult(name = "hisMedical")
   String hisMedical(@WebParam(name = "data")String data);
}
