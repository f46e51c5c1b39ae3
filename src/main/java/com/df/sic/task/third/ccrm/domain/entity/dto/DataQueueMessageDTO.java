package com.df.sic.task.third.ccrm.domain.entity.dto;

import lombok.Data;

/**
 * data 队列消息: 指向 data_receive 中的一条数据
 */
@Data
public class DataQueueMessageDTO {
    /** data_receive.id */
    private String dbId;
    /** DataTypeEnum 的 code */
    private String type;
    private String patcod;
    private String systemName;
    private String medicalCardNumber;
    private String idCardNumber;
    private String patientName;
}
