/*
 * Holds an electronic-signature result as plain strings, from the signed data and its digest
 * through the signature, timestamp, certificate, signing date and time, user and type. Lombok
 * @Data supplies the accessors.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100019.paperless;

import lombok.Data;

/**
 * @description: 电子签名 - 签名结果XML 封装对象
 **/
@Data
public class SignXMLResponse {

    private String PlainData;

    private String Algorithm;

    private String PlainDataDigest;

    private String SignAlg;

    private String SignData;

    private String TimeStampData;

    private String SignTimeStamp;

    private String Certification;

    private String SignDate;

    private String SignTime;

    private String SignUserName;

    private String SignType;

    @Override
    public String toString() {
        // Written by hand, so Lombok keeps this one instead of generating its own. It prints every
        // field in declaration order, the signature data and certificate included.
        return "SignXMLResponse(PlainData=" + PlainData + ", Algorithm=" + Algorithm + ", PlainDataDigest=" + PlainDataDigest + ", SignAlg=" + SignAlg + ", SignData=" + SignData + ", TimeStampData=" + TimeStampData + ", SignTimeStamp=" + SignTimeStamp + ", Certification=" + Certification + ", SignDate=" + SignDate + ", SignTime=" + SignTime + ", SignUserName=" + SignUserName + ", SignType=" + SignType + ")";
    }

}
