/*
 * One MyBatis query returning follicle detection records for a medical card number between begin
 * and end time strings. The bound names are medicalCardNumber, beginTime and endTime, and an empty
 * list comes back when nothing matches.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.spi.hospital.domain.common.dto.FollicleDetectionDto;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface FollicleDetectionMapper {

    List<FollicleDetectionDto> getFollicleDetectionDtoList(@Param("medicalCardNumber") String medicalCardNumber,
                                                           @Param("beginTime") String beginTime,
                                                           @Param("endTime") String endTime);

}
