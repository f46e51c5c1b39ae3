/*
 * Stores one MQ message record and removes records by a LocalDateTime bound as time, each
 * returning an affected-row count.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.sic.common.domain.dto.MQMessageRecord;

import java.time.LocalDateTime;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface MQMsgRecordMapper {

    int insertMQMsg(MQMessageRecord record);

    int deleteByCreateTime(@Param("time") LocalDateTime time);
}
