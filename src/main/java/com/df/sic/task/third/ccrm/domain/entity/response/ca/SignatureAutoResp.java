package com.df.sic.task.third.ccrm.domain.entity.response.ca;

import lombok.Data;

/**
 * <p>
 * @desc 签名结果
 * </p>
 */
@Data
public class SignatureAutoResp {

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
     * 时间戳
     */
    private String tsResp;
}
