package com.df.sic.task.third.ccrm.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 定时任务 (schedule_task): 启动时及经 /scheduleTask 接口加入 Quartz 调度器
 */
@Data
@TableName("schedule_task")
public class ScheduleTask {
    @TableId(type = IdType.AUTO)
    private Integer id;
    /** 任务名称 */
    private String jobName;
    /** 任务分组 */
    private String jobGroup;
    /** 任务类全名 (org.quartz.Job 实现) */
    private String jobClass;
    /** cron 表达式 */
    private String cronExpression;
    /** "0" 时加入调度器后立即额外执行一次 */
    private String isStartNow;
    /** 任务状态 */
    private String jobStatus;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
}
