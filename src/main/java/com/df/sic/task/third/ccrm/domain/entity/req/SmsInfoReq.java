package com.df.sic.task.third.ccrm.domain.entity.req;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 短信查询条件(分页)
 */
@Data
public class SmsInfoReq {
    /** 页码, 从1开始 */
    private Integer page;
    /** 每页条数 */
    private Integer size;
    /** 起始行(由 page/size 算出) */
    private Integer start;
    /** 短信发送code */
    private String sendCode;
    /** 手机号 */
    private String mobile;
    /** 患者code */
    private String patcod;
    /** 发送状态 */
    private String rsflag;
    /** 创建时间起 */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date startTime;
    /** 创建时间止(当天) */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date endTime;
}
