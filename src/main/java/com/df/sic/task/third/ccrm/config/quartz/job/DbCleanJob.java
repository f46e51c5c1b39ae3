/*
 * Purges aged rows from four tables in one run. Data-receive records and patient registrations
 * older than one month are deleted, as are system logs and MQ message records older than one week.
 * Each cutoff is taken from the current time just before its own delete. A log line is written
 * only when that delete removed at least one row.
 */
package com.df.sic.task.third.ccrm.config.quartz.job;

import cn.hutool.core.date.LocalDateTimeUtil;

import com.df.sic.task.third.ccrm.domain.dao.dfsic.MQMsgRecordMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.PatientRegistrationInfoMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SysLogMapper;

import java.time.LocalDateTime;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据库数据清理
 *
 */
public class DbCleanJob implements Job {

    private static final Logger logger = LoggerFactory.getLogger(DbCleanJob.class);

    @Autowired
    private SaveDataReceiveMapper dataReceiveMapper;
    @Autowired
    private PatientRegistrationInfoMapper registrationInfoMapper;
    @Autowired
    private SysLogMapper sysLogMapper;
    @Autowired
    private MQMsgRecordMapper mqMsgRecordMapper;

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        //1、清理data_receive表数据，当前时间前一个月的数据
        LocalDateTime dataReceiveTime = LocalDateTime.now().plusMonths(-1L);
        // plusMonths(-1) keeps the time of day; a run on the 15th at 10:00 deletes rows created
        // before the 15th of the previous month at 10:00, and a run on the 31st clamps to the last
        // day of the previous month.
        if (dataReceiveMapper.deleteByCreateTime(dataReceiveTime) > 0) {
            logger.info("执行data_receive表数据删除任务成功");
        }

        //2、清理patient_registration_info表数据，当前时间前一个月的数据
        LocalDateTime registerTime = LocalDateTime.now().plusMonths(-1L);
        // Registrations are deleted by a text cutoff in yyyy-MM-dd HH:mm:ss form from
        // formatNormal, while the other three deletes take a LocalDateTime.
        String registerTimeStr = LocalDateTimeUtil.formatNormal(registerTime);
        if (registrationInfoMapper.deleteByAppointmentTime(registerTimeStr) > 0) {
            logger.info("执行patient_registration_info表数据删除任务成功");
        }

        //3、清理sys_log表数据，当前时间前一周的数据
        LocalDateTime logTime = LocalDateTime.now().plusWeeks(-1L);
        // Logs are kept for only one week, a shorter window than the month kept for received data
        // and registrations.
        if (sysLogMapper.deleteByLessThanOperateTime(logTime) > 0) {
            logger.info("执行sys_log表数据删除任务成功");
        }
        //4、清理mq_msg_record表数据，当前时间前一周的数据
        LocalDateTime mqRecordTime = LocalDateTime.now().plusWeeks(-1L);
        if (mqMsgRecordMapper.deleteByCreateTime(mqRecordTime) > 0) {
            logger.info("执行mq_msg_record表数据删除任务成功");
        }
    }
}
