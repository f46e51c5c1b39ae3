/*
 * At application startup, reads every row of the schedule task table, loads each row's job class
 * by name and registers it with the injected Quartz scheduler through QuartzUtil, using the row's
 * name, group, cron expression and start-now flag. A row whose class cannot be loaded, or whose
 * registration throws a SchedulerException, is logged and skipped, so one bad row does not stop
 * the others. A job listener is then attached, and the scheduler is started last, so jobs and
 * listener are in place before it starts running.
 */
package com.df.sic.task.third.ccrm.task;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.ScheduleTaskMapper;
import com.df.sic.task.third.ccrm.domain.entity.ScheduleTask;
import com.df.sic.task.third.ccrm.utils.QuartzUtil;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 启动后自动向quartz添加定时任务
 */
@Component
public class QuartzTask implements ApplicationRunner {

    private static final Logger logger = LoggerFactory.getLogger(QuartzTask.class);

    // 启动时注册到调度器的JobListener实现类
    private static final String JOB_LISTENER_CLASS = "com.df.sic.task.third.ccrm.config.quartz.DfsicJobListener";

    @Autowired
    private ScheduleTaskMapper scheduleTaskMapper;
    @Autowired
    private Scheduler scheduler;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // An empty lambda wrapper adds no conditions, so the select returns all rows of the table.
        LambdaQueryWrapper<ScheduleTask> queryWrapper = Wrappers.lambdaQuery();
        List<ScheduleTask> scheduleTasks = scheduleTaskMapper.selectList(queryWrapper);
        logger.info("查询到的定时任务信息^size:{}, info:{}", scheduleTasks.size(), JSON.toJSONString(scheduleTasks));

        if (CollectionUtil.isNotEmpty(scheduleTasks)) {
            for (ScheduleTask task : scheduleTasks) {
                // 添加到quartz调度器中
                logger.info("准备启动定时任务^任务名称:{}", task.getJobName());
                //定义Quartz 任务类
                Class<Job> jobClass;
                try {
                    // The cast is unchecked, so this step only proves the class can be loaded; any
                    // exception here, such as ClassNotFoundException, skips just this task.
                    jobClass = (Class<Job>) Class.forName(task.getJobClass());
                } catch (Exception e) {
                    logger.error("Quartz调度器获取JobClass失败,错误信息:{}", e.getMessage());
                    continue;
                }
                try {
                    // 将ScheduleTask的信息添加到Quartz调度器中
                    // 通过isStartNow标示启动时是否立即执行
                    QuartzUtil.addJob(scheduler, jobClass, task.getJobName(), task.getJobGroup(), task.getCronExpression(), task.getIsStartNow());
                    logger.info("添加定时任务成功^定时任务:{}, class:{}, cron:{}",
                            task.getJobName(), task.getJobClass(), task.getCronExpression());
                } catch (SchedulerException e) {
                    logger.error("quartz调度器 新增任务失败! 任务名称:{}, 任务分组:{}, 错误信息:{}",
                            task.getJobName(), task.getJobGroup(), e.getMessage());
                }
            }
        }

        // Listener 注册
        try {
            // newInstance needs an accessible no-argument constructor; any failure in loading or
            // creating the listener is logged, and the scheduler still starts without it.
            Class<JobListener> jobListenerClass = (Class<JobListener>) Class.forName(JOB_LISTENER_CLASS);
            scheduler.getListenerManager().addJobListener(jobListenerClass.newInstance());
        } catch (Exception e) {
            logger.error("QuartZ调度器获取JobLinstener失败,错误信息:{}", e.getMessage());
        }
        // Quartz does not allow a shut-down scheduler to be restarted, so start is called only
        // while it is still live.
        if (!scheduler.isShutdown()) {
            scheduler.start();
        }
    }
}
