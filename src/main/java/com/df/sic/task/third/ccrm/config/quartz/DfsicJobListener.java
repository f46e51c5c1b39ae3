/*
 * A Quartz job listener that, after each job runs, logs the job's name and group; it does nothing
 * in the start and veto callbacks.
 */
package com.df.sic.task.third.ccrm.config.quartz;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务执行监听器
 *
 */
public class DfsicJobListener implements JobListener {

    private static final Logger logger = LoggerFactory.getLogger(DfsicJobListener.class);

    @Override
    public String getName() {
        // The simple class name is the listener's identity in the scheduler and also prefixes the
        // log line.
        return getClass().getSimpleName();
    }

    @Override
    public void jobToBeExecuted(JobExecutionContext jobExecutionContext) {

    }

    @Override
    public void jobExecutionVetoed(JobExecutionContext jobExecutionContext) {

    }

    @Override
    public void jobWasExecuted(JobExecutionContext jobExecutionContext, JobExecutionException jobExecutionException) {
        JobKey jobKey = jobExecutionContext.getJobDetail().getKey();
        // Logs even when the job threw, because the exception argument is not inspected.
        logger.info("{}监听任务已执行完毕,任务名称:{},任务分组:{}", getName(), jobKey.getName(), jobKey.getGroup());
    }

}
