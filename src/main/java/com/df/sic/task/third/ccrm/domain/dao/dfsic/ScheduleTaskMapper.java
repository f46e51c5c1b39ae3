/*
 * Provides MyBatis-Plus generic CRUD on ScheduleTask through BaseMapper and declares nothing else.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.df.sic.task.third.ccrm.domain.entity.ScheduleTask;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ScheduleTaskMapper extends BaseMapper<ScheduleTask> {
}
