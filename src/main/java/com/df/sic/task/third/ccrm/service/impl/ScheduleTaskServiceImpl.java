/*
 * Keeps Quartz scheduler jobs and the stored schedule-task rows in step. Each method changes the
 * scheduler first and touches the database only after that succeeds, so a scheduler failure leaves
 * the row unchanged. Failures are logged and reported as false rather than thrown.
 */
package com.df.sic.task.third.ccrm.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.ScheduleTaskMapper;
import com.df.sic.task.third.ccrm.domain.entity.ScheduleTask;
import com.df.sic.task.third.ccrm.service.ScheduleTaskService;
import com.df.sic.task.third.ccrm.utils.QuartzUtil;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Optional;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class ScheduleTaskServiceImpl extends ServiceImpl<ScheduleTaskMapper, ScheduleTask> implements ScheduleTaskService {

    private static final Logger logger = LoggerFactory.getLogger(ScheduleTaskServiceImpl.class);

    /** 默认分组名称 */
    private static final String DEFAULT_JOB_GROUP = "DEFAULT_GOUP";

    /** 注入调度器 */
    @Autowired
    private Scheduler scheduler;

    @Override
    public boolean insert(ScheduleTask task) {

        // 1. 从调度器中添加任务
        // 1.1 获取对应的class
        Class<Job> jobClass;
        try {
            // The stored class name must load on this classpath; an unknown name is logged and
            // returns false with nothing scheduled or saved.
            jobClass = (Class<Job>) Class.forName(task.getJobClass());
        } catch (Exception e) {
            logger.error("Quartz调度器获取JobClass失败,错误信息:{}", e.getMessage());
            return false;
        }
        // 1.2 判断系统内定义分组名称
        String jobGroup = Optional.ofNullable(task.getJobGroup()).orElse(DEFAULT_JOB_GROUP);
        try {
            QuartzUtil.addJob(scheduler, jobClass, task.getJobName(), jobGroup, task.getCronExpression(),  task.getIsStartNow());
        } catch (SchedulerException e) {
            logger.error("Quartz 新增任务失败! 项目名称:{}, 项目分组:{}, 错误信息:{}", task.getJobName(), task.getJobGroup(), e.getMessage());
            return false;
        }
        task.setJobGroup(jobGroup);
        task.setCreateTime(LocalDateTime.now());
        task.setJobStatus("0");
        // 2. 数据库新增定时任务对象
        return this.save(task);
    }

    @Override
    public boolean update(ScheduleTask task) {

        // 1. 修改job触发规则
        ScheduleTask oldTask = this.getById(task.getId());
        // The new trigger reuses the old task's name and group as its key so that rescheduleJob
        // replaces the existing trigger. An invalid cron expression throws inside this try and
        // yields false, and so does a missing row that leaves oldTask null.
        try {
            // 1.1 定时规则
            CronTrigger newCronTrigger = TriggerBuilder.newTrigger()
                    .withIdentity(oldTask.getJobName(), oldTask.getJobGroup())
                    .withSchedule(CronScheduleBuilder.cronSchedule(task.getCronExpression())).build();
            // 1.2 重定定时规则
            Date date = scheduler.rescheduleJob(new TriggerKey(oldTask.getJobName(), oldTask.getJobGroup()), newCronTrigger);

            // rescheduleJob returns null when no trigger exists under that key, which is treated
            // as failure.
            if(date == null) {
                logger.error("修改任务cron表达式失败!");
                return false;
            }
        } catch (Exception e) {
            logger.error("修改定时任务失败,任务ID:{},错误信息:{}", task.getId(), e);
            return false;
        }
        // 2. 修改数据库定时任务对象
        oldTask.setCronExpression(task.getCronExpression());
        // Only the cron expression and update time are copied from the argument; other fields of
        // the passed task are not saved.
        oldTask.setUpdateTime(LocalDateTime.now());
        return this.updateById(oldTask);
    }

    @Override
    public boolean delete(Integer id) {

        // 1. 删除调度器中的当前定时任务
        boolean flg = true;
        ScheduleTask task = this.getById(id);
        // With no row for the id the scheduler is skipped and flg stays true, so the result is
        // whatever removeById returns.
        if(task != null) {
            try {
                // deleteJob returns false when the job is not found, and the short-circuit in the
                // return then leaves the database row in place.
                flg = scheduler.deleteJob(new JobKey(task.getJobName(), task.getJobGroup()));
            } catch (SchedulerException e) {
                logger.error("删除当前定时任务失败!");
                return false;
            }
        }
        // 2. 删除数据库中的定时任务对象
        return flg && this.removeById(id);
    }
}
