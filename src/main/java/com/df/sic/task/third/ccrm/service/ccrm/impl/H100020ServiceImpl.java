/*
 * Forwards signing and signed-file requests to an H100020RemoteInterfaceCaller. Before each call
 * it loads the interface configuration for a data type through InterfaceConfigUtil. signData uses
 * the EMR configuration, and every other method uses the SIGNATURE configuration. The
 * configuration is fetched on each call rather than kept in a field. Only downloadFile handles
 * errors itself; the other methods let exceptions from the caller propagate.
 */
package com.df.sic.task.third.ccrm.service.ccrm.impl;

import com.df.sic.task.third.ccrm.service.ccrm.H100020Service;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.impl.H100020.H100020RemoteInterfaceCaller;
import com.df.spi.hospital.api.impl.H100020.vo.DownladFileReq;
import com.df.spi.hospital.api.impl.H100020.vo.SignDataReq;
import com.df.spi.hospital.api.impl.H100020.vo.SignFileReq;
import com.df.spi.hospital.api.impl.H100020.vo.SignFileResponse;
import com.df.spi.hospital.api.impl.H100020.vo.SignResponse;
import com.df.spi.hospital.api.impl.H100020.vo.SignatureReq;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class H100020ServiceImpl implements H100020Service {
    private static final Logger log = LoggerFactory.getLogger(H100020ServiceImpl.class);
    @Value("${hospital.code}")
    private String hospitalCode;
    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;
    /**
     * Created directly rather than injected. One instance belongs to this service bean and is used
     * by every request.
     */
    private H100020RemoteInterfaceCaller remoteInterfaceCaller = new H100020RemoteInterfaceCaller();

    @Override
    public SignResponse signData(SignDataReq req) {
    	// Signing uses the EMR data type code, unlike the file operations, which all use
    	// SIGNATURE.
    	InterfaceConfig config = interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.EMR.getCode());
    	return remoteInterfaceCaller.signData(config, req);
    }

    @Override
    public String receiveFile(SignatureReq req) {
    	InterfaceConfig config = interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.SIGNATURE.getCode());
    	return remoteInterfaceCaller.receiveFile(config, req);
    }

    @Override
    public List<SignFileResponse> findUnSignFile(SignFileReq req){
    	InterfaceConfig config = interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.SIGNATURE.getCode());
    	return remoteInterfaceCaller.findUnSignFile(config, req);
    }

    @Override
    public List<SignFileResponse> findSignFile(SignFileReq req){
    	InterfaceConfig config = interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.SIGNATURE.getCode());
    	return remoteInterfaceCaller.findSignFile(config, req);
    }

    @Override
    public boolean deleteFile(SignFileReq req) {
    	InterfaceConfig config = interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.SIGNATURE.getCode());
    	return remoteInterfaceCaller.deleteFile(config, req);
    }

    @Override
    public void downloadFile(DownladFileReq req, HttpServletResponse response) {
    	InterfaceConfig config = interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.SIGNATURE.getCode());
    	// An IOException from the download is logged, and a fixed JSON body with code 5000 is
    	// written to the same response, so the client gets a message instead of an empty body. The
    	// HTTP status and content type are not set here.
    	try {
			remoteInterfaceCaller.downloadFile(config, req, response);
		} catch (IOException e) {
			log.error("下载文件失败^error", e);
			String jsonResponse = "{\"code\":5000,\"message\":\"下载失败\"}";
	        try {
				response.getWriter().write(jsonResponse);
			} catch (IOException e1) {}
		}
    }

    @Override
    public String downloadBase64File(DownladFileReq req) {
    	InterfaceConfig config = interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.SIGNATURE.getCode());
    	// Returns the caller's Base64 string as is. Unlike downloadFile, any error is left to
    	// propagate to the caller.
    	return remoteInterfaceCaller.downloadBase64File(config, req);
    }

}
