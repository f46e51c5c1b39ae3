/*
 * Plain mutable record of one clinical document and its result fields; Lombok supplies the empty
 * constructor, getters, setters, equals, hashCode and toString, so callers construct it empty and
 * then set each field.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100019.paperless;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class ClinicalDocumentResponse {
    private String BusinessSysCode;
    private String PATPatientID;
    private String PAADMVisitNumber;
    /**
     * Primitive int: an unset count reads as 0, not null like the other fields.
     */
    private int  DocumentCount;
    private String DocumentType;
    private String DocumentTitle;
    private String RISRExamID;
    private String SpecimenID ;
    private String OEORIOrderItemID;
    private String DocumentID ;
    private String DocumentContent ;
    private String DocumentPath ;
    private String HappenDate ;
    private String HappenTime ;
    private String UpdateUserCode ;
    private String UpdateUserDesc ;
    private String UpdateDate ;
    private String UpdateTime ;
    private String FileDate ;
    private String FileTime ;
    private String SignXMLPath ;
    private String ResultCode ;
    private String ResultContent ;
}
