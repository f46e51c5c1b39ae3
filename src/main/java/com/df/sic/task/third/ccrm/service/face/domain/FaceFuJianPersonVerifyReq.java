/*
 * Holds the parameters of a person-verification request as plain strings. Lombok's @Data generates
 * the getters, setters, equals, hashCode and toString, and no field is validated or defaulted
 * here.
 */
package com.df.sic.task.third.ccrm.service.face.domain;

import lombok.Data;

/**
 * <p>
 * 说明:人脸信息验证接口入参
 * </p>
 */
@Data
public class FaceFuJianPersonVerifyReq {

    private String yyid00;
    private String yymc00;
    private String ywlx00;
    private String sfzh00;
    private String zjlx00;
    private String xm0000;
    private String lsno00;
    private String hyjg00;
    private String jgfhsj;
    private String userno;
    private String userna;
    private String djsj00;
    private String jkbj;
    private String keyvalue;
    private String hyly00;
    private String sfbj00;
    private String mqwjff;
}
