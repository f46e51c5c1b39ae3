/*
 * Mutable Lombok bean pairing a patient ID with a visit number, filled via setters.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100019.paperless;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class PatientEntry {

    private String PATPatientID ;
    private String PAADMVisitNumber ;

}
