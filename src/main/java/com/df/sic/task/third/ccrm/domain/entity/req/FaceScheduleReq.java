/*
 * Request body wrapping a list of FaceScheduleDTO entries, with Lombok @Data accessors.
 */
package com.df.sic.task.third.ccrm.domain.entity.req;

import com.df.sic.task.third.ccrm.domain.entity.dto.FaceScheduleDTO;
import lombok.Data;

import java.util.List;

@Data
public class FaceScheduleReq {

    private List<FaceScheduleDTO> faceScheduleList;
}
