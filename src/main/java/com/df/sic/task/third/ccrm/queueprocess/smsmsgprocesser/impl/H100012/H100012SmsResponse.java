package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100012;

import lombok.Data;

/**
 * H100012短信平台请求响应数据
 */
@Data
public class H100012SmsResponse {
    /**
     * 响应码
     */
    private String rspcod;
    /**
     * 响应信息
     */
    private String mgsGroup;
    /**
     * 请求是否成功
     */
    private Boolean success;
}
