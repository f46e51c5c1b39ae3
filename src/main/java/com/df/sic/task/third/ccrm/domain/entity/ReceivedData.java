/*
 * Lombok data holder for one received_data row, carrying the message type and patient identifiers
 * together with the link to the stored message.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import java.util.Date;

import lombok.Data;

/**
 * 接收到的数据通知 (received_data), 由 /comm/receive 记录
 */
@Data
public class ReceivedData {
    private String id;
    /**
     * data_receive 中报文的 ID
     */
    private String dbId;
    private String type;
    private String patcod;
    private String systemName;
    private String medicalCardNumber;
    private String idCardNumber;
    private String patientName;
    private Date createTime;
}
