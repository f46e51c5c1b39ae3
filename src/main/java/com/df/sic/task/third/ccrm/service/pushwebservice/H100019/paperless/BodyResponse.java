/*
 * JAXB binds an XML element named Body to this class by its fields, and nests one
 * RegisterDcumentResponse read from an inner Body element.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100019.paperless;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name ="Body")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class BodyResponse {
	
	/**
	 * The child element is also named Body, so bound XML holds a Body inside a Body.
	 */
	@XmlElement(name = "Body")
	private RegisterDcumentResponse registerDcumentResponse;

}
