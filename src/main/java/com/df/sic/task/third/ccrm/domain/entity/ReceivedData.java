package com.df.sic.task.third.ccrm.domain.entity;

import java.util.Date;

import lombok.Data;

/**
 * 接收到的数据通知 (/comm/receive 的 DataQueueMessageDTO 入库)
 */
@Data
public class ReceivedData {
    private String id;
    /** data_receive.id */
    private String dbId;
    private String type;
    private String patcod;
    private String systemName;
    private String medicalCardNumber;
    private String idCardNumber;
    private String patientName;
    private Date createTime;
}
