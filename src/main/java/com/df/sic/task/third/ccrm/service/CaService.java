/*
 * Declares eight signing operations, and each one takes a hospital code first. They start a
 * signature and read its result by document and sign ids, fetch a stamp image by user id, and
 * resolve CA user info by job number or a CA user id by ID card number. They also enable, disable
 * or run automatic signature. All request and response types come from this module's ca req and ca
 * response packages.
 */
package com.df.sic.task.third.ccrm.service;

import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureAutoReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureDisableAutoReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureEnableAutoReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureReq;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.CaUserInfoResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.SignatureAutoResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.SignatureEnableAutoResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.SignatureResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.SignatureResultResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.StampImage;

/**
 * @ClassName CaService
 **/
public interface CaService {
    SignatureResp initiateSignature(String hospitalCode, SignatureReq initiateSignatureReq);

    /**
     * A result is identified by both a document id and a sign id, so callers must supply both.
     */
    SignatureResultResp getSignatureResult(String hospitalCode, String documentId, String signId);

    StampImage getStampImageByUserId(String hospitalCode, String userId);

    /**
     * Takes both a job number and a user id alongside the hospital code.
     */
    CaUserInfoResp getCaUserInfoByJobNum(String hospitalCode, String jobNum, String userId);

    String getCaUserIdByIdCardNumber(String hospitalCode, String idCardNumber);

    SignatureEnableAutoResp enableAutoSignature(String hospitalCode, SignatureEnableAutoReq signatureEnableAutoReq);

    /**
     * The result is a boxed Boolean, so a caller may receive null as well as true or false.
     */
    Boolean disableAutoSignature(String hospitalCode, SignatureDisableAutoReq signatureDisableAutoReq);

    SignatureAutoResp autoSignature(String hospitalCode, SignatureAutoReq signatureAutoReq);
}
