/*
 * Answers a business-system request by turning the message into a list of BaseQuery objects and
 * then fetching and queuing data for each one. A query's source depends on the case: patients
 * found locally by credential number, stored last-report identifiers, the message's own unique
 * identifiers, or, for MEDICINE, only the time window. Each query then receives the message's
 * begin and end times. It is routed by data type to a HisService method or, for LIS and PACS, to a
 * hospital-specific processor, with commCallProcess as the fallback. Each result list goes to
 * putDataToMq, and an exception in that loop ends it and returns false.
 */
package com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.HisMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.ReqQueueMessageDTO;
import com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.AbstractReqMsgProcesser;
import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.sic.task.third.ccrm.utils.ParamUtil;
import com.df.spi.hospital.domain.common.dto.ReportData;
import com.df.spi.hospital.domain.common.query.BaseQuery;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class V3ReqMsgProcesser extends AbstractReqMsgProcesser {

    private static final Logger logger = LoggerFactory.getLogger(V3ReqMsgProcesser.class);

    @Autowired
    private HisMapper hisMapper;
    @Autowired
    private HisService hisService;

    /**
     * The report types whose full pull, when no local patient is found, resumes from the unique
     * identifier of the last stored report.
     */
    private static final List<String> REPORT_TYPE = Arrays.asList(DataTypeEnum.LIS.getCode(), DataTypeEnum.PACS.getCode(), DataTypeEnum.MICROBE.getCode());

    @Override
    public boolean process(ReqQueueMessageDTO msg) {

        // A null or empty list means a full pull; otherwise ParamUtil.getUnion merges the
        // identifiers with the local patients.
        List<String> uniqueIdentifiers = msg.getUniqueIdentifiers();

        String idCardNumber = msg.getIdCardNumber();

        // Queried before the branches because both the full pull and the union use the result; the
        // MEDICINE branch does not.
        List<PatientInfoVO> patientInfoVOS = hisMapper.selectPatientInfoListByCredentialNumber(msg.getIdCardNumber());
        // The count is logged as 0 when the mapper returns either null or an empty list.
        logger.info("构建BaseQuery,患者证件号:{}, 查询到患者信息数量:{}", msg.getIdCardNumber(),
                CollectionUtil.isEmpty(patientInfoVOS) ? 0 : patientInfoVOS.size());
        List<BaseQuery> baseQueries = new ArrayList<>();
        //如果请求用药,将beginTime和endTime直接封装进baseQuery
         if (DataTypeEnum.MEDICINE.getCode().equals(msg.getDataType())) {
            BaseQuery baseQuery = new BaseQuery();
            baseQuery.setBeginTime(msg.getBeginTime());
            baseQuery.setEndTime(msg.getEndTime());
            baseQueries.add(baseQuery);
        } else if (CollectionUtil.isEmpty(uniqueIdentifiers)) {
            //1.1 如果唯一标识符为空, 则是全量拉取
            if (CollectionUtil.isEmpty(patientInfoVOS)) {
                //1.1.1 如果本地患者信息为空, 按证件号构造查询参数
                List<String> uniqueList = new ArrayList<>();
                // Only LIS, PACS and MICROBE consult the stored identifiers; other types go
                // straight to the single credential-number query.
                if (REPORT_TYPE.contains(msg.getDataType())) {
                    //报告类型的需要通过所有报告中最后一份报告的唯一标识符来进行下一个时段的查询
                    uniqueList = associatedTimeMapper.queryByCredentialNumberAndType(msg.getDataType(), idCardNumber);
                    logger.info("通过患者证件号获取最后报告时间的唯一标识, 数据类型:{}, 证件号:{}, 唯一标识:{}", msg.getDataType(), idCardNumber, uniqueList);
                }
                // One query is built per stored identifier, each carrying the credential number,
                // so identifiers [u1, u2] give two queries.
                if (CollectionUtil.isNotEmpty(uniqueList)) {
                    for (String unique : uniqueList) {
                        baseQueries.add(ParamUtil.initSpecailBaseQuery(idCardNumber, unique));
                    }
                } else {
                    // With no stored identifier, one query is built from the credential number,
                    // the message's medical card number and its time window.
                    BaseQuery baseQuery = ParamUtil.initSpecailBaseQuery(idCardNumber, null);
                    baseQuery.setMedicalCardNumber(msg.getMedicalCardNumber());
                    baseQuery.setBeginTime(msg.getBeginTime());
                    baseQuery.setEndTime(msg.getEndTime());
                    baseQueries.add(baseQuery);
                }
            } else {
                //1.1.2 如果本地有患者信息，用每个患者信息组装BaseQuery请求
                for (PatientInfoVO vo : patientInfoVOS) {
                    // When local patient records exist, each one yields one query, and the stored
                    // identifiers are not consulted.
                    baseQueries.add(ParamUtil.initBaseQuery(vo));
                }
            }
        } else {
            //如果携带唯一标识
            ParamUtil.getUnion(baseQueries, patientInfoVOS, uniqueIdentifiers, idCardNumber);
        }
        logger.info("构建BaseQuery, size:{}, content:{}", baseQueries.size(), baseQueries.toString());

        try {
            String dataType = msg.getDataType();

            // An empty query list skips the loop and returns true. If a query fails, data from the
            // queries already handled stays on the queue.
            for (BaseQuery baseQuery : baseQueries) {

                // The message's time window overrides whatever ParamUtil set, so every query
                // covers the same period.
                if (baseQuery != null) {
                    baseQuery.setBeginTime(msg.getBeginTime());
                    baseQuery.setEndTime(msg.getEndTime());
                }

                // Five HIS types and MEDICINE each map to one HisService method, and a data type
                // that matches no branch is skipped for every query.
                if (DataTypeEnum.HIS_BASE.getCode().equals(dataType)) {
                    logger.info("DataType is HIS_BASE, enter HisService.processHisBaseReqQueueData()");
                    List<ReportData> reportDataList = hisService.processHisBaseReqQueueData(baseQuery);
                    //HIS-基础数据的处理方式,将查询到的结果发送至队列
                    putDataToMq(hospitalCode,msg, reportDataList);
                } else if (DataTypeEnum.HIS_MEDICAL_RECORD.getCode().equals(dataType)) {
                    logger.info("DataType is HIS_MEDICAL_RECORD, enter HisService.processHisMrecReqQueueData()");
                    List<ReportData> reportDataList = hisService.processHisMrecReqQueueData(baseQuery);
                    putDataToMq(hospitalCode,msg, reportDataList);

                } else if (DataTypeEnum.HIS_REGISTER.getCode().equals(dataType)) {
                    logger.info("DataType is HIS_REGISTER, enter HisService.processHisMrecReqQueueData()");
                    List<ReportData> reportDataList = hisService.processHisRegisterQueueData(baseQuery);
                    putDataToMq(hospitalCode,msg, reportDataList);

                } else if (DataTypeEnum.HIS_MEDICATION_ADVICE.getCode().equals(dataType)) {
                    logger.info("DataType is HIS_MEDICATION_ADVICE, enter HisService.processHisMedicationAdviceReqQueueData()");
                    List<ReportData> reportDataList = hisService.processHisMedicationAdviceReqQueueData(baseQuery);
                    putDataToMq(hospitalCode,msg, reportDataList);
                } else if (DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode().equals(dataType)) {
                    //HIS_MEDICAL_EXAMINATION的处理方式
                    logger.info("DataType is HIS_MEDICAL_EXAMINATION, enter HisService.processHisMedicalExaminationReqQueueData()");
                    List<ReportData> reportDataList = hisService.processHisMedicalExaminationReqQueueData(baseQuery);
                    putDataToMq(hospitalCode,msg,reportDataList);
                } else if (DataTypeEnum.MEDICINE.getCode().equals(dataType)) {
                    //Medicine的处理方式
                    logger.info("DataType is MEDICINE, enter HisService.processHisMedicationAdviceReqQueueData()");
                    List<ReportData> reportDataList = hisService.processMedicineReqQueueData(baseQuery);
                    putDataToMq(hospitalCode,msg,reportDataList);
                } else if (DataTypeEnum.LIS.getCode().equals(dataType)) {
                    //LIS数据的处理方式
                    List<ReportData> datas;
                    // When a processor is found for this hospital code, it gets the query, the
                    // type and the message; when null comes back, the generic commCallProcess
                    // handles the query.
                    AbstractReqMsgProcesser hospitalProcesser = getReqMsgProcesserByHospitalCode(hospitalCode);
                    if (hospitalProcesser != null) {
                        datas = hospitalProcesser.hospitalCallProcess(baseQuery, dataType, msg);
                    } else {
                        datas = commCallProcess(baseQuery, dataType);
                    }
                    putDataToMq(hospitalCode,msg,datas);
                } else if (DataTypeEnum.PACS.getCode().equals(dataType)) {
                    //PACS的处理流程
                    if ("100027".equals(hospitalCode) && StringUtils.isEmpty(msg.getMedicalCardNumber()) && CollectionUtil.isNotEmpty(msg.getUniqueIdentifiers())) {
                        //该医院无病历卡号时以第一个唯一标识作为病历卡号
                        msg.setMedicalCardNumber(msg.getUniqueIdentifiers().get(0));
                    }
                    // msg is shared by the loop, so once a non-empty identifier is set as the card
                    // number, the isEmpty check fails and the substitution does not repeat for
                    // later queries.
                    AbstractReqMsgProcesser hospitalProcesser = getReqMsgProcesserByHospitalCode(hospitalCode);
                    List<ReportData> datas;
                    if (hospitalProcesser != null) {
                        datas = hospitalProcesser.hospitalCallProcess(baseQuery, dataType, msg);
                    } else {
                        datas = commCallProcess(baseQuery, dataType);
                    }
                    putDataToMq(hospitalCode,msg,datas);
                }
            }

            // Returned only after every query has been fetched and queued.
            return true;
        } catch (Exception e) {
            // false reports the request as failed, though data from queries handled before the
            // exception was already queued.
            logger.error("处理业务系统请求异常,请求报告类型:{},请求患者证件号:{},错误信息:{}", msg.getDataType(), msg.getIdCardNumber(), e);
            return false;
        }
    }

}
