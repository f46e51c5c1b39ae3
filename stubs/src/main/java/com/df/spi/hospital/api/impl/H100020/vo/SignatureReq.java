// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100020.vo;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import org.springframework.web.multipart.MultipartFile;

/**
 * 患者签名入参: 患者签好的文件 (对应待签文件 fileId 时填写)
 */
@Data
public class SignatureReq {
    @NotBlank(message = "patientId不能为空")
    private String patientId;
    private String fileId;
    private MultipartFile pdfFile;
}
