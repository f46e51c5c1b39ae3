/*
 * Wraps each CA operation as one call through a shared CommonCaRemoteInterfaceCaller. Every method
 * logs the request chain ID with a short summary of its input, then forwards the request together
 * with the interface configuration registered under the CA data type code. The request chain ID
 * only reaches the log and is never passed to the remote call. The configuration is fetched again
 * on every call rather than held in a field. Return values come back from the caller unchanged,
 * with no mapping or error handling here.
 */
package com.df.sic.task.third.ccrm.service.impl;

import com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa.EnableAutoSignatureEmpoweReq;
import com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa.FileSignatureReq;
import com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa.GetStampImageReq;
import com.df.sic.task.third.ccrm.domain.entity.req.publicVersionCa.SignatureAutoReq;
import com.df.sic.task.third.ccrm.service.CaPublicVersionService;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.impl.common.CommonCaRemoteInterfaceCaller;
import com.df.spi.hospital.domain.ca.common.AutoSignatureEmpowerResp;
import com.df.spi.hospital.domain.ca.common.AutoSignatureVo;
import com.df.spi.hospital.domain.ca.common.EnableAutoSignatureEmpowerVo;
import com.df.spi.hospital.domain.ca.common.SignatureResp;
import com.df.spi.hospital.domain.ca.common.StampImageVo;
import com.df.spi.hospital.domain.ca.common.UploaderReportVo;
import com.df.spi.hospital.domain.ca.common.UploaderResp;
import com.df.spi.hospital.enums.DataTypeEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

/**
 * CA公版: 经 SDK 按接口配置 (类型 CA) 调用 CA; 第一个参数为请求链ID
 */
@Service
public class CaPublicVersionServiceImpl implements CaPublicVersionService {
    private static final Logger log = LoggerFactory.getLogger(CaPublicVersionServiceImpl.class);

    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;

    /**
     * Built once in the constructor and reused by every method; it is given the application event
     * publisher.
     */
    private final CommonCaRemoteInterfaceCaller caCaller;

    /**
     * The publisher comes by constructor injection, while interfaceConfigUtil is field-injected
     * afterwards, so config() works only once both construction and injection are done.
     */
    public CaPublicVersionServiceImpl(ApplicationEventPublisher publisher) {
        this.caCaller = new CommonCaRemoteInterfaceCaller(publisher);
    }

    @Override
    public StampImageVo getStampImage(String requestId, GetStampImageReq getStampImageReq) {
        log.info("CA公版 - 获取印章图像, 请求链ID:{}, 参数:{}", requestId, getStampImageReq);
        return caCaller.getStampImage(config(), getStampImageReq);
    }

    @Override
    public EnableAutoSignatureEmpowerVo enableAutoSignature(String requestId, EnableAutoSignatureEmpoweReq enableAutoSignatureEmpoweReq) {
        log.info("CA公版 - 开启自动签名授权, 请求链ID:{}, 参数:{}", requestId, enableAutoSignatureEmpoweReq);
        return caCaller.enableAutoSignature(config(), enableAutoSignatureEmpoweReq);
    }

    @Override
    public AutoSignatureEmpowerResp getAutosignatureEmpowerResp(String requestId, String signDataId) {
        log.info("CA公版 - 获取自动签名授权结果, 请求链ID:{}, signDataId:{}", requestId, signDataId);
        return caCaller.getAutosignatureEmpowerResp(config(), signDataId);
    }

    @Override
    public AutoSignatureVo autoSignature(String requestId, SignatureAutoReq signatureAutoReq) {
        // Only the user ID is logged, and a null request fails on this line before any CA call is
        // made.
        log.info("CA公版 - 自动签名, 请求链ID:{}, 用户:{}", requestId, signatureAutoReq.getUserId());
        return caCaller.autoSignature(config(), signatureAutoReq);
    }

    @Override
    public AutoSignatureVo queryPatientSignResult(String requestId, String signDataId) {
        log.info("CA公版 - 查询文件电子签结果, 请求链ID:{}, signDataId:{}", requestId, signDataId);
        return caCaller.queryPatientSignResult(config(), signDataId);
    }

    @Override
    public SignatureResp fileElectronicSignature(String requestId, FileSignatureReq fileSignatureReq) {
        // Only the file name is logged; a null request fails here before reaching the CA.
        log.info("CA公版 - 文件电子签, 请求链ID:{}, 文件:{}", requestId, fileSignatureReq.getFileName());
        return caCaller.fileElectronicSignature(config(), fileSignatureReq);
    }

    @Override
    public UploaderResp uploadMedicalRecord(String requestId, UploaderReportVo uploaderReportVo) {
        log.info("CA公版 - 推送档案, 请求链ID:{}, 参数:{}", requestId, uploaderReportVo);
        return caCaller.uploadMedicalRecord(config(), uploaderReportVo);
    }

    /**
     * Resolves the configuration by DataTypeEnum.CA's code, and every public method passes the
     * result straight to caCaller.
     */
    private InterfaceConfig config() {
        return interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.CA.getCode());
    }
}
