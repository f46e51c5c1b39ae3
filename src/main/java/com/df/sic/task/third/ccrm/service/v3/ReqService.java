/*
 * Declares the inbound side: queueing business-system requests, relaying diagnoses, and uploading
 * surgery records and patient details.
 */
package com.df.sic.task.third.ccrm.service.v3;

import com.df.sic.task.third.ccrm.domain.entity.dfsic.SurgeryInfo;
import com.df.spi.hospital.domain.common.query.DiagnosisQuery;
import com.df.spi.hospital.domain.common.query.ReqCtrlRequestQuery;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

/**
 * 从业务(ccrm/sivf)系统中获取的请求直接转为JSON数据投递进队列
 */
public interface ReqService {

    /**
     * 技术平台请求接口向MQ投递数据
     * @param query   请求参数
     * @param dataType  数据类型
     */
    void commonReqToMQ(ReqCtrlRequestQuery query, String dataType);

    /**
     * True means the diagnosis was passed on successfully; the implementation also returns false
     * for statuses it does not handle.
     */
    boolean diagnosisReceive(DiagnosisQuery param);

    /**
     * Returns the remote data field on success and null otherwise.
     */
    String surgicalRecords(SurgeryInfo info);

    String uploadPatientInfo(PatientInfoVO patientInfoVO);
}
