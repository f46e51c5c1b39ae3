package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100076.webservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 发送普通短信业务接口响应体
 * <p>
 * <p>Java class for sendSmsResponse complex type.
 *
 * @noinspection ALL
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendSmsResponse", propOrder = {
        "_return"
})
public class SendSmsResponse {

    @XmlElement(name = "return")
    protected String _return;

    /**
     * Gets the value of the return property.
     *
     * @return possible object is {@link String }
     */
    public String getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     *
     * @param value allowed object is {@link String }
     */
    public void setReturn(String value) {
        this._return = value;
    }

}
