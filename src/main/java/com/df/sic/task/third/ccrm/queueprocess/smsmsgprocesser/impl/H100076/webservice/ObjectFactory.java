package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100076.webservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in this package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content.
 * <p/>
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _SendSmsResponse_QNAME = new QName("http://server.webservice.service.mgw.mascloud.umpay.com/", "sendSmsResponse");
    private final static QName _SendSms_QNAME = new QName("http://server.webservice.service.mgw.mascloud.umpay.com/", "sendSms");
    private final static QName _SendTplSms_QNAME = new QName("http://server.webservice.service.mgw.mascloud.umpay.com/", "sendTplSms");
    private final static QName _SendTplSmsResponse_QNAME = new QName("http://server.webservice.service.mgw.mascloud.umpay.com/", "sendTplSmsResponse");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this package
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SendSms }
     */
    public SendSms createSendSms() {
        return new SendSms();
    }

    /**
     * Create an instance of {@link SendSmsResponse }
     */
    public SendSmsResponse createSendSmsResponse() {
        return new SendSmsResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SendSmsResponse }{@code >}
     */
    @XmlElementDecl(namespace = "http://server.webservice.service.mgw.mascloud.umpay.com/", name = "sendSmsResponse")
    public JAXBElement<SendSmsResponse> createSendSmsResponse(SendSmsResponse value) {
        return new JAXBElement<SendSmsResponse>(_SendSmsResponse_QNAME, SendSmsResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SendSms }{@code >}
     */
    @XmlElementDecl(namespace = "http://server.webservice.service.mgw.mascloud.umpay.com/", name = "sendSms")
    public JAXBElement<SendSms> createSendSms(SendSms value) {
        return new JAXBElement<SendSms>(_SendSms_QNAME, SendSms.class, null, value);
    }

}
