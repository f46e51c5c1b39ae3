/*
 * Serializable response for a signing result: the signature data ID, the result, the certificate,
 * the job status, the msspId and a timestamp, all held as plain strings; Lombok @Data generates
 * the accessors, equals, hashCode and toString.
 */
package com.df.sic.task.third.ccrm.domain.entity.response.ca;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * @desc 签名结果
 * </p>
 */
@Data
public class SignatureResultResp implements Serializable{

	/**
	 * The explicit version ID keeps Java serialization of this class stable across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * 签名数据ID
     */
    private String signDataId;

    /**
     * 签名结果
     */
    private String signResult;

    /**
     * 签名证书
     */
    private String signCert;

    /**
     * Job状态
     */
    private String jobStatus;
    
    /**
     * msspId
     */
    private String msspId;
    
    /**
     * 时间戳
     */
    private String tsResp;

}
