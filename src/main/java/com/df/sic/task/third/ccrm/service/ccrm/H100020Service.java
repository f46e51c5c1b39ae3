/*
 * Declares signing and signed-file operations: signing data, receiving a file, listing unsigned or
 * signed files, deleting, and downloading either into a servlet response or as a Base64 string.
 * H100020ServiceImpl passes each one to a remote caller together with the interface configuration
 * for the matching data type.
 */
package com.df.sic.task.third.ccrm.service.ccrm;

import com.df.spi.hospital.api.impl.H100020.vo.DownladFileReq;
import com.df.spi.hospital.api.impl.H100020.vo.SignDataReq;
import com.df.spi.hospital.api.impl.H100020.vo.SignFileReq;
import com.df.spi.hospital.api.impl.H100020.vo.SignFileResponse;
import com.df.spi.hospital.api.impl.H100020.vo.SignResponse;
import com.df.spi.hospital.api.impl.H100020.vo.SignatureReq;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface H100020Service {
    SignResponse signData(SignDataReq req);

    String receiveFile(SignatureReq req);

    List<SignFileResponse> findUnSignFile(SignFileReq req);

    List<SignFileResponse> findSignFile(SignFileReq req);

    boolean deleteFile(SignFileReq req);

    void downloadFile(DownladFileReq req, HttpServletResponse response);

    String downloadBase64File(DownladFileReq req);
}
