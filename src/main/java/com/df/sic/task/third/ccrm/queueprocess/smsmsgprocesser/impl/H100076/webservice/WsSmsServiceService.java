/*
 * Provides the JAX-WS Service subclass that builds proxies for the WsSmsService port. A fixed
 * default WSDL URL is parsed once in the static block, and the constructors without a URL use it.
 * The other constructors take the caller's location, as the processor does with its configured
 * url. getWsSmsServicePort then asks the base Service for a proxy under the WsSmsServicePort name.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100076.webservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

/**
 * 短信webservice客户端，可按如下方式使用默认的wsdl地址调用：
 * <p/>
 * <pre>
 *     WsSmsServiceService ss = new WsSmsServiceService();
 *     WsSmsService port = ss.getWsSmsServicePort();
 * </pre>
 *
 * @noinspection ALL
 */
@WebServiceClient(name = "WsSmsServiceService", targetNamespace = "http://server.webservice.service.mgw.mascloud.umpay.com/", wsdlLocation = "http://203.0.113.10:1999/smsservice?wsdl")
public class WsSmsServiceService
        extends Service {

    private final static URL WSSMSSERVICESERVICE_WSDL_LOCATION;
    /**
     * Holds the parse failure, if any, so that it surfaces when a default-URL constructor is first
     * used instead of breaking class loading.
     */
    private final static WebServiceException WSSMSSERVICESERVICE_EXCEPTION;
    /**
     * Service name looked up in the WSDL by every constructor that does not receive one.
     */
    private final static QName WSSMSSERVICESERVICE_QNAME = new QName("http://server.webservice.service.mgw.mascloud.umpay.com/", "WsSmsServiceService");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://203.0.113.10:1999/smsservice?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        WSSMSSERVICESERVICE_WSDL_LOCATION = url;
        WSSMSSERVICESERVICE_EXCEPTION = e;
    }

    public WsSmsServiceService() {
        super(__getWsdlLocation(), WSSMSSERVICESERVICE_QNAME);
    }

    public WsSmsServiceService(WebServiceFeature... features) {
        super(__getWsdlLocation(), WSSMSSERVICESERVICE_QNAME, features);
    }

    /**
     * Used by the processor, so the WSDL is read from the given location instead of the built-in
     * default.
     */
    public WsSmsServiceService(URL wsdlLocation) {
        super(wsdlLocation, WSSMSSERVICESERVICE_QNAME);
    }

    public WsSmsServiceService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, WSSMSSERVICESERVICE_QNAME, features);
    }

    public WsSmsServiceService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public WsSmsServiceService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * @return returns WsSmsService
     */
    @WebEndpoint(name = "WsSmsServicePort")
    public WsSmsService getWsSmsServicePort() {
        // The port name must match a port in the WSDL; the proxy's operations come from the
        // WsSmsService annotations.
        return super.getPort(new QName("http://server.webservice.service.mgw.mascloud.umpay.com/", "WsSmsServicePort"), WsSmsService.class);
    }

    /**
     * @param features A list of {@link WebServiceFeature} to configure on the proxy.  Supported features not in the<code>features</code>
     *                 parameter will have their default values.
     * @return returns WsSmsService
     */
    @WebEndpoint(name = "WsSmsServicePort")
    public WsSmsService getWsSmsServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("http://server.webservice.service.mgw.mascloud.umpay.com/", "WsSmsServicePort"), WsSmsService.class, features);
    }

    /**
     * Rethrows the stored WebServiceException when the default URL could not be parsed, and
     * otherwise returns the parsed URL.
     */
    private static URL __getWsdlLocation() {
        if (WSSMSSERVICESERVICE_EXCEPTION != null) {
            throw WSSMSSERVICESERVICE_EXCEPTION;
        }
        return WSSMSSERVICESERVICE_WSDL_LOCATION;
    }

}
