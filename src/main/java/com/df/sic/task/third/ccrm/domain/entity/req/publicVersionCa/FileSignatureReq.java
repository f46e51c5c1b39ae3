package com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa;

import lombok.Data;

/**
 * CA公版 文件电子签: 发起患者对文件的签名
 */
@Data
public class FileSignatureReq {

    /**
     * 患者姓名
     */
    private String patientName;

    /**
     * 患者身份证号
     */
    private String idCardNumber;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 文件内容 (Base64)
     */
    private String fileBase64;
}
