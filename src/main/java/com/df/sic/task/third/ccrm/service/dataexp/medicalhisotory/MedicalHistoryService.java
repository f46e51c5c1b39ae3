/*
 * Defines the operations for reading cycle and data-record information by cycle number, streaming
 * a stored file into an HTTP response, and assembling medical histories for every patient matching
 * a credential number.
 */
package com.df.sic.task.third.ccrm.service.dataexp.medicalhisotory;

import com.df.spi.hospital.domain.common.vo.medicalhistory.MedicalHistoryVO;
import com.df.spi.hospital.domain.common.vo.medicalhistory.cycle.CycleVO;
import com.df.spi.hospital.domain.common.vo.medicalhistory.datainfo.DataInfoVO;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface MedicalHistoryService {

    CycleVO getCycleVOByCycleNumber(String cycleNumber);

    List<DataInfoVO> queryDataInfoVOByCycleNumber(String cycleNumber);

    void getFileInfo(HttpServletResponse response, String fileName);

    List<MedicalHistoryVO> queryMedicalHistoryByCredentialNumber(String credentialNumber);

    HashMap<String, Object> queryImpDataByCycleNumber(String cycleNumber, String module);

}
