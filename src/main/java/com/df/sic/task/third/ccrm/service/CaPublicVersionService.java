/*
 * Declares seven signing-related operations, and each one takes a hospital code string as its
 * first argument. They cover fetching a stamp image, enabling automatic signature, reading an
 * empowerment response or a patient sign result by request number, requesting an automatic or file
 * signature, and uploading a medical record. Request objects come from this module's
 * req.publicVersionCa package, while every result type comes from the shared spi hospital ca
 * common package.
 */
package com.df.sic.task.third.ccrm.service;

import com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa.EnableAutoSignatureEmpoweReq;
import com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa.FileSignatureReq;
import com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa.GetStampImageReq;
import com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa.SignatureAutoReq;
import com.df.spi.hospital.domain.ca.common.AutoSignatureEmpowerResp;
import com.df.spi.hospital.domain.ca.common.AutoSignatureVo;
import com.df.spi.hospital.domain.ca.common.EnableAutoSignatureEmpowerVo;
import com.df.spi.hospital.domain.ca.common.SignatureResp;
import com.df.spi.hospital.domain.ca.common.StampImageVo;
import com.df.spi.hospital.domain.ca.common.UploaderReportVo;
import com.df.spi.hospital.domain.ca.common.UploaderResp;

public interface CaPublicVersionService {

    StampImageVo getStampImage(String hospitalCode, GetStampImageReq getStampImageReq);

    EnableAutoSignatureEmpowerVo enableAutoSignature(String hospitalCode, EnableAutoSignatureEmpoweReq enableAutoSignatureEmpoweReq);

    /**
     * Takes a bare request number string instead of a request object.
     */
    AutoSignatureEmpowerResp getAutosignatureEmpowerResp(String hospitalCode, String requestNo);

    AutoSignatureVo autoSignature(String hospitalCode, SignatureAutoReq signatureAutoReq);

    /**
     * Returns the same AutoSignatureVo type as autoSignature, but it is looked up by request
     * number.
     */
    AutoSignatureVo queryPatientSignResult(String hospitalCode, String requestNo);

    SignatureResp fileElectronicSignature(String hospitalCode, FileSignatureReq fileSignatureReq);

    UploaderResp uploadMedicalRecord(String hospitalCode, UploaderReportVo uploaderReportVo);
}
