/*
 * Row holder that MyBatis-Plus maps to the CACERT table; Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString for its thirteen fields.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

@TableName("CACERT")
@Data
public class CACERT {

    private String WOM_REGNUM;

    private String MAN_REGNUM;

    private String PRTINS;

    private String REGCOD;

    private String PRTCOD;

    /**
     * The only field that is not a String; it is a mutable java.util.Date.
     */
    private Date CRETIM;

    private String CREMAN;

    private String CERT_MAN;

    private String CACCON;

    private String CASIGN;

    private String PDFNAM;

    private String TIMSIG;

    private String CACERT;

}
