/*
 * A plain mutable bean with nine fields (one Long, six Strings and two java.util.Date values)
 * whose accessors, equals, hashCode and toString come from Lombok @Data.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import java.util.Date;

import lombok.Data;

@Data
public class VISINF {
    private Long VISCOD;
    private String PATCOD;
    private String VISTYP;
    private String VISNUM;
    private String CREMAN;
    private Date CRETIM;
    private String UPDMAN;
    private Date UPDTIM;
    private String USEFLG;
}
