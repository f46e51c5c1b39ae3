package com.df.sic.task.third.ccrm.domain.entity.dto;

import java.util.List;

import lombok.Data;

/**
 * req 队列消息: 向医院系统请求一个患者某类数据
 */
@Data
public class ReqQueueMessageDTO {
    /** DFSystemEnum 的 code */
    private String systemName;
    /** VersionEnum 的 code */
    private String version;
    /** DataTypeEnum 的 code */
    private String dataType;
    private String patcod;
    private String idCardNumber;
    private String medicalCardNumber;
    private String patientName;
    private String beginTime;
    private String endTime;
    private List<String> uniqueIdentifiers;
}
