/*
 * Request wrapping a list of verification records; Lombok's @Data generates its accessors.
 */
package com.df.sic.task.third.ccrm.domain.entity.req;

import com.df.sic.task.third.ccrm.domain.entity.dto.VerificationDTO;
import lombok.Data;

import java.util.List;

@Data
public class FaceReceiveVerificatReq {
    
    //核销单据
    private List<VerificationDTO> verificationList;
    
}
