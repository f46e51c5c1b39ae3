/*
 * Registers a Quartz job class under a cron trigger. When asked, it also schedules a separately
 * named copy of the job that fires once straight away.
 */
package com.df.sic.task.third.ccrm.utils;

import java.util.Objects;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Quartz工具类</p>
 *
**/
public class QuartzUtil {
  private static final Logger log = LoggerFactory.getLogger(QuartzUtil.class);

  /**
   * <p>添加任务（定时任务可以开启时启动）</p>
   *
   * @param isStartNow 为"0"时额外立即执行一次
   */
  public static void addJob(Scheduler scheduler, Class<Job> clazz, String jobName, String jobGroupName, String cron, String isStartNow) throws SchedulerException {
    //构建job信息
    JobDetail job = JobBuilder.newJob(clazz).withIdentity(jobName, jobGroupName).build();
    // The immediate copy gets a "(now)" suffix on both its job key and trigger key, so it does not
    // collide with the cron job's keys in the same group.
    if (Objects.equals(isStartNow, "0")) {
      // 构建job信息（开启启动）
      JobDetail jobNow = JobBuilder.newJob(clazz).withIdentity(jobName + "(now)", jobGroupName).build();
      // 触发器
      Trigger triggerNow = TriggerBuilder.newTrigger().withIdentity(jobName + "(now)", jobGroupName).startNow().build();
      scheduler.scheduleJob(jobNow, triggerNow);
    }
    // 触发器
    CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(jobName, jobGroupName)
        .withSchedule(CronScheduleBuilder.cronSchedule(cron)).build();
    // An invalid cron expression fails while this trigger is built, after the immediate copy may
    // already have been scheduled.
    scheduler.scheduleJob(job, trigger);

  }



}
