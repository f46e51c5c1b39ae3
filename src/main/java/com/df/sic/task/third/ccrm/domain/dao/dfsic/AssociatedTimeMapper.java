/*
 * MyBatis-Plus mapper for AssociatedTime rows. It inherits BaseMapper's generic CRUD and adds
 * lookups keyed by report type, credential number and unique identifier. A row is fetched by all
 * three keys, and its report time is updated by the same three. A list of strings is read back by
 * report type and credential number alone.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.df.sic.task.third.ccrm.domain.entity.AssociatedTime;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AssociatedTimeMapper extends BaseMapper<AssociatedTime> {

    /**
     * This returns a single row, so more than one row matching the three keys makes MyBatis throw,
     * and no match gives null.
     */
    AssociatedTime queryByDataTypeAndCredentialNumberAndUniqueIdentifier(@Param("reportType")String reportType,
            @Param("credentialNumber")String credentialNumber,@Param("uniqueIdentifier")String uniqueIdentifier);

    int updateReportTime(@Param("reportType")String reportType,
                         @Param("credentialNumber")String credentialNumber,
                         @Param("uniqueIdentifier")String uniqueIdentifier,
                         @Param("reportTime")LocalDateTime reportTime);

    List<String> queryByCredentialNumberAndType(@Param("reportType")String reportType,
                                            @Param("credentialNumber")String credentialNumber);
}
