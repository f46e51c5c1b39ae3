/*
 * Serializable response carrying a signature data ID and the QR code produced for signing; Lombok
 * @Data generates its accessors, equals, hashCode and toString.
 */
package com.df.sic.task.third.ccrm.domain.entity.response.ca;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * @desc 签名生成二维码
 * </p>
 */
@Data
public class SignatureResp implements Serializable{

	/**
	 * The explicit version ID keeps Java serialization of this class stable across recompiles.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * 签名数据ID
     */
    private String signDataId;

    /**
     * 签名二维码
     */
    private String qrCode;

}
