/*
 * JAXB binding for the reply to a signed-document lookup: a result code and text, plus one
 * RegisterDocumentRt that holds the patient, the visit and a list of Document entries. Fields are
 * bound directly under the names given in @XmlElement, and Lombok's @Data supplies the accessors.
 * Every value, including counts, dates and times, is kept as a string exactly as received.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100019.paperless;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 联机调阅已签署单据的应答: 单据列表与结果
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class RegisterDcumentResponse {

    /**
     * This stays null when the reply has no RegisterDocumentRt element.
     */
    @XmlElement(name = "RegisterDocumentRt")
    private RegisterDocumentRt registerDocumentRt;

    @XmlElement(name = "ResultCode")
    private String resultCode;

    @XmlElement(name = "ResultContent")
    private String resultContent;

    /**
     * 患者的已签署单据
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @Data
    public static class RegisterDocumentRt {
        @XmlElement(name = "BusinessSysCode")
        private String businessSysCode;
        @XmlElement(name = "PATPatientID")
        private String patPatientID;
        @XmlElement(name = "PAADMVisitNumber")
        private String paadmVisitNumber;
        @XmlElement(name = "DocumentCount")
        private String documentCount;
        /**
         * Each repeated Document element becomes one list entry; DocumentCount is a separate
         * string and is never compared with the size of this list.
         */
        @XmlElement(name = "Document")
        private List<Document> document;
    }

    /**
     * 单据: 类型、标题、PDF 地址与签名 XML 地址
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @Data
    public static class Document {
        @XmlElement(name = "DocumentType")
        private String documentType;
        @XmlElement(name = "DocumentTitle")
        private String documentTitle;
        /**
         * The Java name drops the R of the XML name RISRExamID, so match against the XML name when
         * reading the wire format.
         */
        @XmlElement(name = "RISRExamID")
        private String risExamID;
        @XmlElement(name = "SpecimenID")
        private String specimenID;
        @XmlElement(name = "OEORIOrderItemID")
        private String oeoriOrderItemID;
        @XmlElement(name = "DocumentID")
        private String documentID;
        @XmlElement(name = "DocumentContent")
        private String documentContent;
        @XmlElement(name = "DocumentPath")
        private String documentPath;
        /**
         * HappenDate and HappenTime, like the update and file pairs below, arrive as separate
         * strings and are never combined or parsed here.
         */
        @XmlElement(name = "HappenDate")
        private String happenDate;
        @XmlElement(name = "HappenTime")
        private String happenTime;
        @XmlElement(name = "UpdateUserCode")
        private String updateUserCode;
        @XmlElement(name = "UpdateUserDesc")
        private String updateUserDesc;
        @XmlElement(name = "UpdateDate")
        private String updateDate;
        @XmlElement(name = "UpdateTime")
        private String updateTime;
        @XmlElement(name = "FileDate")
        private String fileDate;
        @XmlElement(name = "FileTime")
        private String fileTime;
        @XmlElement(name = "SignXMLPath")
        private String signXMLPath;
    }
}
