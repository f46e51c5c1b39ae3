/*
 * A Quartz job that asks GetService to pull medical advice for the window from today to tomorrow,
 * with both dates taken from the system clock at run time.
 */
package com.df.sic.task.third.ccrm.config.quartz.job;

import cn.hutool.core.date.LocalDateTimeUtil;

import com.df.sic.task.third.ccrm.service.v3.GetService;

import java.time.LocalDate;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @Description 获取医嘱定时任务
 */
public class GetMedicalJob implements Job {

    @Autowired
    private GetService getService;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

        LocalDate today = LocalDate.now();
        // formatNormal on a LocalDate gives yyyy-MM-dd, so a run on the 10th sends the 10th and
        // the 11th as the window bounds.
        LocalDate tomorrow = LocalDate.now().plusDays(1L);

        //拉取当天和次日的医嘱
        getService.getMedicalAdviceByTimeFrame(LocalDateTimeUtil.formatNormal(today), LocalDateTimeUtil.formatNormal(tomorrow));


    }
}
