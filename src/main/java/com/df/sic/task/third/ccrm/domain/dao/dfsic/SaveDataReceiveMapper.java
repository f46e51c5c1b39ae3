/*
 * Records received data entries and manages them: inserts, return-XML lookup by id, status
 * changes, deletion by creation time and reads of unhandled or outpatient-payment entries, on top
 * of MyBatis-Plus generic CRUD for DataReceive.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface SaveDataReceiveMapper extends BaseMapper<DataReceive> {

    int insertData(DataReceive dataReceive);

    /**
     * Takes a bare String id; the single String result is null when no row matches.
     */
    String queryReturnXmlById(String id);

    void updateStatus(String id);

    Integer putReturnXmlStatusOk(String id);

    Integer putReturnXmlStatusBad(String id);

    Integer putReturnXmlStatusError(String id);

    /**
     * Integer wraps the number of rows deleted for the given LocalDateTime.
     */
    Integer deleteByCreateTime(@Param("createTime")LocalDateTime createTime);

    List<DataReceive> selectUnHandleData(@Param("type")String type,@Param("startTime") String startTime,@Param("endTime") String endTime );

    List<DataReceive> selectOutPayData();
}
