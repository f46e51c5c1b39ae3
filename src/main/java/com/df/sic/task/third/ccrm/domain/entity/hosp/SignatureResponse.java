/*
 * Result holder for an e-signature call: a success flag, a message, and identifiers of the
 * uploaded file, the signing flow and its URL.
 */
package com.df.sic.task.third.ccrm.domain.entity.hosp;

import lombok.Data;

/**
 * 电子签名平台调用结果
 */
@Data
public class SignatureResponse {
    private boolean success;
    private String message;
    /**
     * 上传的待签文件ID
     */
    private String fileUuid;
    /**
     * 签署流程ID
     */
    private String flowId;
    /**
     * 签署地址
     */
    private String signUrl;
}
