/*
 * Collects report data for one patient from the hospital's remote interface. prepareParms turns
 * the incoming BaseQuery into a CommonLisReportQuery. The patient id comes either straight from
 * the medical card number or from the patient table and that patient's registrations. One query
 * object is then reused for eight document types, and all results are merged into one list. An
 * SdkException ends the run with an empty list, while a missing patient raises a RuntimeException
 * to the caller.
 */
package com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.impl.H100017;

import com.df.sic.task.third.ccrm.domain.entity.dto.ReqQueueMessageDTO;
import com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.AbstractReqMsgProcesser;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.domain.common.dto.ReportData;
import com.df.spi.hospital.domain.common.query.BaseQuery;
import com.df.spi.hospital.domain.common.query.CommonLisReportQuery;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.util.ApiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class H100017ReqMsgProcesser extends AbstractReqMsgProcesser {

    private static final Logger logger = LoggerFactory.getLogger(H100017ReqMsgProcesser.class);

    @Override
    public List<ReportData> hospitalCallProcess(BaseQuery baseQuery, String dataType, ReqQueueMessageDTO msg) {
        try{
            CommonLisReportQuery query = prepareParms(baseQuery, dataType);
            logger.info("查询参数[证件号：{}][就诊卡号：{}]", query.getIdCardNumber(), query.getMedicalCardNumber());
            List<ReportData> datas = new ArrayList<>();
            // A non-empty medical card number is used directly as the patient id, skipping both
            // database lookups and leaving the visit number as prepareParms set it.
            if (StringUtils.isNoneEmpty(baseQuery.getMedicalCardNumber())){
                query.setPatientId(baseQuery.getMedicalCardNumber());
            }else {
                PatientInfoVO patientInfoVO = patientMapper.selectInfo(query.getIdCardNumber(), query.getMedicalCardNumber());
                // A missing patient row is not caught here, unlike SdkException, so the
                // RuntimeException reaches the caller.
                if (patientInfoVO == null) {
                    throw new RuntimeException("数据库里面没有挂号信息：" + query.getIdCardNumber());
                }
                List<PatientRegistrationInfoVO> registrationInfoVOList = patientRegistrationInfoMapper.getNewestPatientRegInfo(patientInfoVO.getPatientId());
                // Only the first row is used; with no rows the query keeps the patient id and
                // visit number it already had, and msg is left untouched.
                if (registrationInfoVOList != null && registrationInfoVOList.size() > 0){
                    PatientRegistrationInfoVO vo = registrationInfoVOList.get(0);
                    query.setPatientId(vo.getPatientId());
                    query.setVisitNum(vo.getVisitNumber());
                    // Writes the resolved patient id back onto the caller's message object.
                    msg.setMedicalCardNumber(vo.getPatientId());
                }
            }
            logger.info("start H100017LisReport");
            //逐个文件类型查询报告：01001 按检验配置，01002 按微生物配置，其余按检查配置
            ArrayList<String> documentTypes = new ArrayList<>(Arrays.asList("01001", "01002","02001","02002","02003","02004","02005","02006"));
            for (int i=0; i< documentTypes.size(); i++) {
                // setDocumentType overwrites the previous type on the shared query, so each remote
                // call carries exactly one document type.
                query.setDocumentType(documentTypes.get(i));
                InterfaceConfig h100017InterfaceConfig = null;
                if (documentTypes.get(i).equals("01001")){
                    h100017InterfaceConfig = getInterfaceConfig(DataTypeEnum.LIS.getCode());
                } else if (documentTypes.get(i).equals("01002")){
                    h100017InterfaceConfig = getInterfaceConfig(DataTypeEnum.MICROBE.getCode());
                } else {
                    h100017InterfaceConfig = getInterfaceConfig(DataTypeEnum.PACS.getCode());
                }
                // Results are appended in list order; if a later call throws SdkException, results
                // already gathered are dropped and an empty list is returned.
                List<ReportData> temps = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, h100017InterfaceConfig);
                datas.addAll(temps);
            }
            logger.info("end H100017LisReport");
            return datas;
        }catch(SdkException e){
            logger.warn(e.toString());
        }
        return Collections.emptyList();
    }


}
