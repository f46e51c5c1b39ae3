/*
 * MyBatis mapper for face verification data. It batch-saves and time-filters reads of verification
 * and schedule rows. It also deletes each kind of row by a creation time string.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.sic.task.third.ccrm.domain.entity.dto.FaceScheduleDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.VerificationDTO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface FaceMapper {

    /**
     * Both batch saves bind their list as datas and return a boxed Integer row count.
     */
    Integer  savaPatientVerificat(@Param("datas") List<VerificationDTO> datas);

    List<VerificationDTO> getVerificate(@Param("verificateTime") String verificateTime,
                                        @Param("credentialNumber")String credentialNumber
    );

    Integer saveFaceSchedule(@Param("datas") List<FaceScheduleDTO> faceScheduleDTOS);


    List<FaceScheduleDTO> getFaceSchedule(@Param("verificatTime") String verificatTime);

    Integer deletePatientVerificat(@Param("crtTime") String crtTime);

    Integer delateFaceSchedule(@Param("crtTime") String crtTime);
}
