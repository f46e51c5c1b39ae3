/*
 * Declares a JAX-WS service contract with five operations. Annotations fix the wire names of
 * operations, parameters and results, so these names can differ from the Java names.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100019;

import com.df.sic.task.third.ccrm.service.pushwebservice.H100019.paperless.BodyResponse;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100019.paperless.PatientEntry;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.ResponseWrapper;

/**
 * With no arguments, JAX-WS default rules derive the service and port names from this interface.
 */
@WebService
public interface H100019PushWebService {
    /**
     * 联机调阅已签署单据接口
     *
     * @param action  ACTION，表示操作
     * @param message MESSAGE 为 XML 格式数据，表示操作的内容
     * @return RESPONSE，为 XML 格式数据
     */
    @WebResult(name = "PatientRegistry")
    String PatientRegistry(@WebParam(name = "action") String action, @WebParam(name = "message") String message);

    /**
     * Both the response wrapper element and the result element are named Response on the wire.
     */
    @WebResult(name = "Response")
    @ResponseWrapper(localName = "Response")
    @WebMethod(operationName = "getAllRegisterDocumentRt")
    BodyResponse getAllRegisterDocumentRt(@WebParam(name = "Body") PatientEntry patientEntry);


    /**
     * Clients must call the published name QryMedCardListByPatNo, not the Java method name.
     */
    @WebResult(name = "result")
    @WebMethod(operationName = "QryMedCardListByPatNo")
    String qryMedCardListByPatNo(@WebParam(name = "patno") String patNo);

    /**
     * Both dates arrive as plain strings, and this contract sets no format for them.
     */
    @WebResult(name = "result")
    @WebMethod(operationName = "QryMedCardListByOutDate")
    String qryMedCardListByOutDate(@WebParam(name = "startdt") String startDate,@WebParam(name = "enddt") String endDate);


    /**
     * The Java parameter seqNo appears on the wire as relprimary.
     */
    @WebResult(name = "result")
    @WebMethod(operationName = "GetMedCardXml")
    String getMedCardXml(@WebParam(name = "relprimary") String seqNo);

}
