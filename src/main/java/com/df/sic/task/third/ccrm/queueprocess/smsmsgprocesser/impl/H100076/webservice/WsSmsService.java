/*
 * Declares the JAX-WS port for the SMS service, with one operation, sendSms, that takes the whole
 * request as one XML string and returns the reply as an XML string. The wrapper annotations map
 * the call onto the sendSms and sendSmsResponse elements in the service namespace. Callers get an
 * implementation through WsSmsServiceService.getWsSmsServicePort.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100076.webservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * 短信webservice接口，请求以xml报文字符串提交
 * <p/>
 */
@WebService(name = "WsSmsService", targetNamespace = "http://server.webservice.service.mgw.mascloud.umpay.com/")
@XmlSeeAlso({
        // Lets JAXB find the request and response wrapper types when it binds this interface.
        ObjectFactory.class
})
public interface WsSmsService {

    /**
     * 对接口发送普通短信并获取返回值
     *
     * @param arg0 xml报文格式字符串
     * @return returns java.lang.String
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "sendSms", targetNamespace = "http://server.webservice.service.mgw.mascloud.umpay.com/", className = "com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100076.webservice.SendSms")
    @ResponseWrapper(localName = "sendSmsResponse", targetNamespace = "http://server.webservice.service.mgw.mascloud.umpay.com/", className = "com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100076.webservice.SendSmsResponse")
    @Action(input = "http://server.webservice.service.mgw.mascloud.umpay.com/WsSmsService/sendSmsRequest", output = "http://server.webservice.service.mgw.mascloud.umpay.com/WsSmsService/sendSmsResponse")
    String sendSms(
            @WebParam(name = "arg0", targetNamespace = "")
                    String arg0);

}
