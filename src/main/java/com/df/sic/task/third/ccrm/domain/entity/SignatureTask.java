/*
 * MyBatis-Plus entity for signature_task: one row per signing request, later filled with the
 * verification and timestamp results.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * CA 签名任务 (signature_task): 发起签名/自动签名时入库, 验签与时间戳后更新
 */
@Data
@TableName("signature_task")
public class SignatureTask {

    /**
     * The database assigns the id on insert, and MyBatis-Plus writes the generated key back into
     * this field.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 签名数据流水号
     */
    private String signDataId;

    /**
     * CA 用户 ID
     */
    private String userId;

    /**
     * 原文类型
     */
    private String dataType;

    /**
     * 签名算法
     */
    private String algo;

    /**
     * 签名原文 (Base64)
     */
    private String data;

    /**
     * 签名值
     */
    private String signResult;

    /**
     * 签名证书
     */
    private String signCert;

    private String msspId;

    /**
     * 时间戳
     */
    private String tsResp;

    private LocalDateTime createTime;

    private LocalDateTime updateTime;
}
