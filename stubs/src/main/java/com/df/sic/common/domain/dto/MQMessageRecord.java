// Stand-in for the maker's common library (com.df.sic.common), which can't be had: only the members this service uses.
package com.df.sic.common.domain.dto;

import java.util.Date;

import lombok.Data;

/**
 * 已发送的 MQ 消息记录 (mq_msg_record)
 */
@Data
public class MQMessageRecord {
    private String messageId;
    private String messageType;
    private String mqName;
    private String data;
    private Integer status;
    private Date createTime;
}
