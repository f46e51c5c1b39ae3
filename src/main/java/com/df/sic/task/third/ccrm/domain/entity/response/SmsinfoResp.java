/*
 * Query result for one SMS record; Jackson writes its two timestamps as yyyy-MM-dd HH:mm:ss in
 * GMT+8.
 */
package com.df.sic.task.third.ccrm.domain.entity.response;

import com.df.sic.task.third.ccrm.domain.entity.dto.SmsExtInfoDTO;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import lombok.Data;

/**
 * 短信查询结果
 */
@Data
public class SmsinfoResp {
    private Long id;
    /** 短信编码 */
    private String smsCode;
    /** 短信发送code */
    private String sendCode;
    private String mobile;
    private String content;
    private String smsType;
    /** 发送状态 */
    private String rsflag;
    /** 网关返回状态 */
    private String errorStatus;
    private String errorResult;
    /** 失败次数 */
    private Integer errorTimes;
    private String patcod;
    private String patnam;
    private String creman;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date rstime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;
    /** 短信扩展信息 */
    private SmsExtInfoDTO smsExtInfoDTO;
}
