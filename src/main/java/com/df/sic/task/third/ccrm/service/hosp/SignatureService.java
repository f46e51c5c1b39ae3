/*
 * Declares signing operations whose results come back as response or flow DTOs: uploading a
 * multipart file, submitting a sign request, looking up a flow by id, and starting a flow by id
 * with a request body.
 */
package com.df.sic.task.third.ccrm.service.hosp;

import com.df.sic.task.third.ccrm.domain.entity.hosp.SignFlowFileDTO;
import com.df.sic.task.third.ccrm.domain.entity.hosp.SignRequest;
import com.df.sic.task.third.ccrm.domain.entity.hosp.SignatureResponse;
import com.df.sic.task.third.ccrm.domain.entity.hosp.StartSignFlowDTO;

import org.springframework.web.multipart.MultipartFile;

public interface SignatureService {

    SignatureResponse signFiles(MultipartFile file,String fileThirdPartyId,String signContentType);

    SignatureResponse signflows(SignRequest request);

    SignFlowFileDTO getSignflows(String flowId);

    /**
     * Takes the same string flow id that getSignflows accepts.
     */
    SignatureResponse startSignflows(String flowId, StartSignFlowDTO request);
}
