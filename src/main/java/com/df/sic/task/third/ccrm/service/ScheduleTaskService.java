/*
 * Extends the MyBatis-Plus IService for ScheduleTask and adds insert and update methods plus a
 * delete by Integer id, and all three return boolean.
 */
package com.df.sic.task.third.ccrm.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.df.sic.task.third.ccrm.domain.entity.ScheduleTask;

/**
 * <p>
 * 定时任务表 服务类
 */
public interface ScheduleTaskService extends IService<ScheduleTask> {
    boolean insert(ScheduleTask entity);
    boolean update(ScheduleTask entity);
    boolean delete(Integer id);

}
