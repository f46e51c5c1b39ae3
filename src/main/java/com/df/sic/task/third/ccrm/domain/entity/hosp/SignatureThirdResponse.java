/*
 * JAXB-mapped reply to the file upload. With no access annotations, JAXB binds through the Lombok
 * getter/setter pairs, so element names follow the property names code, message and data.
 */
package com.df.sic.task.third.ccrm.domain.entity.hosp;

import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * 电子签名平台上传待签文件的 XML 应答:
 * &lt;BaseResponse&gt;&lt;code&gt;0&lt;/code&gt;&lt;message/&gt;&lt;data&gt;&lt;fileUuid/&gt;&lt;/data&gt;&lt;/BaseResponse&gt;
 */
@Data
@XmlRootElement(name = "BaseResponse")
public class SignatureThirdResponse {
    private int code;
    private String message;
    private FileData data;

    @Data
    public static class FileData {
        private String fileUuid;
    }
}
