/*
 * Consumes queued data messages for one hospital integration: each message points to a stored raw
 * response, which is parsed by its data type and saved through HIS services or local mappers. Lab,
 * imaging and microbe reports share one path. Each parsed report is upserted locally by report id
 * and its result rows are replaced. Header and item rows are collected into two lists that
 * savePacsAndReport2Ccrm then sends on. For pulled data types, the newest report time is recorded
 * in the associated-time table, keyed on data type, ID card number and a configured unique
 * identifier. The stored message row is marked OK on success and marked error when a lab or
 * microbe message parses to nothing; it goes to rollbackAndMarkBad when anything throws.
 */
package com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.H1000162;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.AssociatedTimeMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.CommonsMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.MedicationAdviceMapper;
import com.df.sic.task.third.ccrm.domain.entity.AssociatedTime;
import com.df.sic.task.third.ccrm.domain.entity.CCRMPatientInfo;
import com.df.sic.task.third.ccrm.domain.entity.CHKITMDATA;
import com.df.sic.task.third.ccrm.domain.entity.CHKLSTDATA;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.freezing.EmbPaymentRecord;
import com.df.sic.task.third.ccrm.enums.DataGetMethodEnum;
import com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.AbstractDataMsgProcesser;
import com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.CommonDataMsgProcesser;
import com.df.sic.task.third.ccrm.service.AssociatedTimeService;
import com.df.sic.task.third.ccrm.service.EmbPaymentRecordService;
import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.api.common.util.StringUtils;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.FrozenPaymentRecordVO;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.util.ApiUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean; hospitalCode, saveDataReceiveMapper, getInterfaceConfig,
 * processCommonLisVO, getCCRMPatientInfo, savePacsAndReport2Ccrm, savePacsImage2Ccrm and
 * rollbackAndMarkBad come from the parent class, so their behaviour is defined there.
 */
@Service
public class H1000162DataMsgProcesser extends  AbstractDataMsgProcesser {

    private static final Logger logger = LoggerFactory.getLogger(CommonDataMsgProcesser.class);

    @Autowired
    private CommonsMapper commonsMapper;

    @Resource
    private MedicationAdviceMapper medicationAdviceMapper;

    @Autowired
    private AssociatedTimeMapper associatedTimeMapper;

    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;

    @Autowired
    private HisService hisService;

    @Autowired
    private AssociatedTimeService associatedTimeService;

    @Autowired
    EmbPaymentRecordService embPaymentRecordService;

    /**
     * Parses stored report times; a value not in exactly year-month-day hour:minute:second form
     * makes LocalDateTime.parse throw inside updateLastReportTime, which aborts the whole message
     * through the catch in process.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 公共数据处理逻辑
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean process(DataQueueMessageDTO dto) {
        // Returns true on every path, including failure, so callers cannot tell the outcome from
        // the result; it is recorded only through the status written to the stored message row.
        // The whole body sits in one try, so any exception from parsing or saving reaches
        // rollbackAndMarkBad instead of escaping.
        try {
            logger.debug("准备处理数据_0001^dto:{}", dto);
            // The raw payload is not carried in the message itself; dbId locates the previously
            // stored response text, which every branch below parses.
            String respondXml = saveDataReceiveMapper.queryReturnXmlById(dto.getDbId());
            //按数据类型解析返回的数据并入库
            if (DataTypeEnum.HIS_BASE.getCode().equals(dto.getType())) {
                List<PatientInfoVO> patientInfoVOS = new ArrayList<>();
                patientInfoVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseHisBaseReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < patientInfoVOS.size(); i++) {
                    // Each record is saved with its own call; an exception on one stops the loop
                    // and sends the whole message to the catch.
                    hisService.savePatientBaseInfo(patientInfoVOS.get(i));
                }

            } else if (DataTypeEnum.HIS_MEDICAL_RECORD.getCode().equals(dto.getType())) {
                List<ClinicMedicRecordVO> clinicMedicRecordVOS = new ArrayList<>();
                logger.debug("获取到的队列中的数据为^respondXml:{}", respondXml);
                clinicMedicRecordVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parsePatientRecordMr(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < clinicMedicRecordVOS.size(); i++) {
                    hisService.savePatientMedicalRecord(clinicMedicRecordVOS.get(i));
                }

            } else if (DataTypeEnum.HIS_REGISTER.getCode().equals(dto.getType())) {
                List<PatientRegistrationInfoVO> patientRegistrationInfoVOS = new ArrayList<>();
                patientRegistrationInfoVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseHisRegReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < patientRegistrationInfoVOS.size(); i++) {
                    hisService.savePatientRegisterationInfoByVisitNumber(patientRegistrationInfoVOS.get(i));
                }

            } else if (DataTypeEnum.HIS_MEDICATION_ADVICE.getCode().equals(dto.getType())) {
                List<MedicationAdviceVO> medicationAdviceVOS = new ArrayList<>();
                medicationAdviceVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicationAdviceInfo(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < medicationAdviceVOS.size(); i++) {
                    MedicationAdviceVO medicationAdviceVO = medicationAdviceVOS.get(i);
                    hisService.saveMedicationAdviceInfo(medicationAdviceVO);
                }

            } else if (DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode().equals(dto.getType())) {
                List<MedicalExaminationVO> medicalExaminationVOS = new ArrayList<>();
                medicalExaminationVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicalExaminationInfo(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < medicalExaminationVOS.size(); i++) {
                    hisService.saveMedicalExaminationInfo(medicalExaminationVOS.get(i));
                }
            } else if (DataTypeEnum.MEDICINE.getCode().equals(dto.getType())) {
                List<MedicineVO> medicineVOS = new ArrayList<>();
                medicineVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicineReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                // Unlike the other HIS branches, the medicine dictionary is saved as a whole list
                // in one call.
                hisService.saveSDFYDict(medicineVOS);
            } else if (DataTypeEnum.LIS.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parseLisReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                // A null or empty parse result is treated as a bad message: it is marked error and
                // the method returns early, skipping the OK status and the report-time update.
                if (CollectionUtils.isEmpty(commonLisReportVOS)) {
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                //根据patientId和ID拿到对应基础信息
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {
                        processCommonLisVO(commonReport, dto);
                        // Data type tag written onto each report: 1 for lab here, 2 for imaging
                        // and 3 for microbe in the branches below.
                        commonReport.setDataType("1");
                        saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }

                //医院100027：检查项名称前拼接项目编号
                if ("100027".equals(hospitalCode) && CollectionUtil.isNotEmpty(checkItems)) {
                    checkItems.forEach(chkitmdata -> {
                        if (chkitmdata.getITEMNO() != null && chkitmdata.getITEMFNAME() != null) {
                            chkitmdata.setITEMFNAME(chkitmdata.getITEMNO() + chkitmdata.getITEMFNAME());
                        }
                    });
                }
                // Sends the collected header and item rows for the message's patient code in one
                // call, after all local saves are done.
                savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                updateLastReportTime(commonLisReportVOS, dto);
            } else if (DataTypeEnum.PACS.getCode().equals(dto.getType())) {
                logger.info("处理pacs数据^dto:{}", dto);
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parsePacsReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                // For this hospital, each report's patient name and ID card number are replaced by
                // the values carried in the queue message before any other processing, so later
                // steps, including the report-time key, use the message's values.
                if ("100023".equals(hospitalCode)) {
                    for (CommonLisReportVO ss : commonLisReportVOS) {
                        ss.setPatientName(dto.getPatientName());
                        ss.setIdCardNumber(dto.getIdCardNumber());
                    }
                }
                // Unlike the lab and microbe branches, an empty imaging result is not marked
                // error: nothing is saved and the message is still marked OK.
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                    logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                    if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                        commonLisReportVOS.forEach(commonReport -> {
                            processCommonLisVO(commonReport, dto);
                            commonReport.setDataType("2");
                            saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                        });
                    }
                    savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                    updateLastReportTime(commonLisReportVOS, dto);
                    // Only this hospital also forwards report images, after the reports themselves
                    // have been sent.
                    if ("100089".equals(hospitalCode)) {
                        savePacsImage2Ccrm(commonLisReportVOS);
                    }
                }
            } else if (DataTypeEnum.MICROBE.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parseMicrobeReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.MICROBE.getCode()));
                if (CollectionUtils.isEmpty(commonLisReportVOS)) {
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                //根据patientId和ID拿到对应基础信息
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {
                        processCommonLisVO(commonReport, dto);
                        commonReport.setDataType("3");
                        saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }
                savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                updateLastReportTime(commonLisReportVOS, dto);
            } else if (DataTypeEnum.HIS_PERSONNEL.getCode().equals(dto.getType())) {
                ApiUtils.getMqDataParser(hospitalCode).parseHisPersonnel(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
            }else if (DataTypeEnum.FROZEN_PAYMENT.getCode().equals(dto.getType())) {
                // One payment record is parsed per message; its name and ID card number become the
                // woman's name and number fields of the saved record.
                FrozenPaymentRecordVO frozenPaymentRecordVO = ApiUtils.getMqDataParser(hospitalCode).parseFrozenPayment(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                EmbPaymentRecord embPaymentRecord = new EmbPaymentRecord();
                embPaymentRecord.setWomName(frozenPaymentRecordVO.getName());
                embPaymentRecord.setPayDate(frozenPaymentRecordVO.getPayDate());
                embPaymentRecord.setTimeUnit(frozenPaymentRecordVO.getTimeUnit());
                embPaymentRecord.setDuration(frozenPaymentRecordVO.getDuration());
                embPaymentRecord.setWomNum(frozenPaymentRecordVO.getIdCard());
                embPaymentRecordService.inserEmbPaymentRecord(embPaymentRecord);
            }
            // Reached only when no branch returned early and nothing threw.
            saveDataReceiveMapper.putReturnXmlStatusOk(dto.getDbId());
        } catch (Exception e) {
            // The exception is swallowed after this, so the transactional annotation sees a normal
            // return; undoing and flagging the message is left to rollbackAndMarkBad.
            rollbackAndMarkBad(dto);
            logger.error("错误信息：{},错误堆栈:{}", e.getMessage(), e.getStackTrace());
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 保存数据
     */
    @Override
    protected void saveCommlisVo2DfsicDb(CommonLisReportVO commonReport, CCRMPatientInfo ccrmPatientInfo, ArrayList<CHKLSTDATA> checkReports, ArrayList<CHKITMDATA> checkItems) {
        // Upserts one report locally and appends its header row to checkReports. When the report
        // has result rows, it also replaces them and appends one item row per result to
        // checkItems. Both lists are owned by the caller and filled across all reports of a
        // message. Failures after the header upsert are rethrown as RuntimeException so process
        // treats the message as failed.
        logger.info("开始：{}", commonReport.getInspectionReportId());
        //先根据检验检查报告Id查询报告是否存在,若存在则只更新数据，不存在则新增
        List<CommonLisReportVO> commonLisReportVOList = commonsMapper.selectLisReport(commonReport.getInspectionReportId());
        if (commonLisReportVOList != null && commonLisReportVOList.size() > 0) {
            //更新
            int code1 = commonsMapper.updateLisReport(commonReport);
            if (code1 == 1) {
                logger.info("检验检查单更新完成,检查项报告ID:{}", commonReport.getInspectionReportId());
            }
        } else {
            //新增
            int code1 = commonsMapper.insertLisReport(commonReport);
            if (code1 == 1) {
                logger.info("检验检查单存储完成,检查项报告ID:{}", commonReport.getInspectionReportId());
            }
        }
        try {
            // The header row is built and added even when the report has no result rows.
            checkReports.add(new CHKLSTDATA(ccrmPatientInfo, commonReport));
            logger.info("检查项列表： " + JSON.toJSONString(commonReport.reportResultList));
            if (CollectionUtil.isNotEmpty(commonReport.reportResultList)) {
                long start = System.currentTimeMillis();
                //删除检查项 更新检验检查项
                int code = commonsMapper.deleteReportResult(commonReport.getInspectionReportId());
                if (code == 1) {
                    logger.info("删除成功");
                }
                long end = System.currentTimeMillis();
                // Item rows for the onward list are added before the local insert, one per result
                // in list order.
                commonReport.reportResultList.forEach(report -> checkItems.add(new CHKITMDATA(commonReport, report)));
                //批量存储
                int code2 = 0;
                try {
                    // If the batch insert throws, each result is inserted on its own; a failure in
                    // that row-by-row pass is not caught locally and reaches the outer catch.
                    code2 = commonsMapper.insertReportResult(commonReport.reportResultList);
                } catch (Exception e) {
                    logger.error("批量保存check_item失败^data:{},msg:{},err:{}", JSON.toJSONString(commonReport.reportResultList), e.getMessage(), e.getStackTrace());
                    logger.info("批量保存check_item失败，转为单个保存^data:{}", JSON.toJSONString(commonReport.reportResultList));
                    //如果批量保存失败，则每条单独保存
                    for (CommonLisReportVO.LisReportResultVO lisReportResultVO : commonReport.reportResultList) {
                        code2 = commonsMapper.insertReportResult(Arrays.asList(lisReportResultVO));
                    }
                    logger.info("重新保存check_list内容");
                    // After the row-by-row fallback the report header is upserted again, using the
                    // existence check made before the header was first written; any error in this
                    // retry is logged and ignored.
                    try {
                        if (commonLisReportVOList != null && commonLisReportVOList.size() > 0) {
                            //更新
                            int code1 = commonsMapper.updateLisReport(commonReport);
                            if (code1 == 1) {
                                logger.info("重新保存check_list内容检验检查单更新完成,检查项报告ID:{}", commonReport.getInspectionReportId());
                            }
                        } else {
                            //新增
                            int code1 = commonsMapper.insertLisReport(commonReport);
                            if (code1 == 1) {
                                logger.info("重新保存check_list内容检验检查单存储完成,检查项报告ID:{}", commonReport.getInspectionReportId());
                            }
                        }
                    } catch (Exception e1) {
                        logger.error("重新保存check_list内容失败^data:{},msg:{},err:{}", JSON.toJSONString(commonReport), e1.getMessage(), e1.getStackTrace());

                    }

                }
                // After the fallback, code2 holds only the count from the last single insert, so
                // this log line reflects that row alone.
                if (code2 == 1) {
                    logger.info("检验检查项存储完成");
                }

            }
        } catch (Exception e) {
            // Wrapping in RuntimeException lets the error propagate to process, where it triggers
            // rollbackAndMarkBad.
            logger.error(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Records the newest report time of a message for pulled data types and only ever moves a
     * stored time forward. Callers pass a non-empty list, since get() on an empty stream throws.
     */
    private void updateLastReportTime(List<CommonLisReportVO> commonLisReportVOS, DataQueueMessageDTO dto) {
        // Pushed data types need no record of how far data has been fetched, so nothing is written
        // for them.
        if (DataGetMethodEnum.PUSH.getCode().equals(interfaceConfigUtil.dateGetMethdoByDataType(dto.getType()))) {
            return;
        }

        // Times are compared as strings; with the fixed zero-padded format this matches time
        // order, e.g. 09:30:00 sorts before 14:05:00 on the same day. Nulls sort first, so a null
        // is chosen only when every report's time is null, and the blank check below then exits.
        CommonLisReportVO vo = commonLisReportVOS.stream().max(Comparator.comparing(CommonLisReportVO::getInspectionReportTime, Comparator.nullsFirst(Comparator.naturalOrder()))).get();
        if (StringUtils.isBlank(vo.getInspectionReportTime())) {
            return;
        }

        LocalDateTime maxReportTime = LocalDateTime.parse(vo.getInspectionReportTime(), TIME_FORMATTER);

        // The identifier is derived from the chosen report through the interface configuration for
        // this type; together with the type and the report's ID card number it forms the lookup
        // key.
        String uniqueIdentifier = interfaceConfigUtil.getUniqueIdentifierByInterfaceParam(dto.getType(), vo);

        AssociatedTime associatedTime = associatedTimeMapper.queryByDataTypeAndCredentialNumberAndUniqueIdentifier(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier);
        if (associatedTime == null) {
            // No row exists yet, so one is created starting at this message's newest report time.
            associatedTime = associatedTimeService.init(vo.getIdCardNumber(), uniqueIdentifier, dto.getType(), maxReportTime);
            logger.info("associated_time`表新增:{}条数据", associatedTimeMapper.insert(associatedTime));
        } else {
            LocalDateTime lastReportTime = DateUtil.toLocalDateTime(associatedTime.getReportTime());
            // Updates only when the new time is strictly later or none is stored; an equal or
            // older time, as from a resent report, leaves the row alone.
            if (lastReportTime == null || maxReportTime.isAfter(lastReportTime)) {
                logger.info("`associated_time`表成功更新:{}条数据", associatedTimeMapper.updateReportTime(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier, maxReportTime));
                // A second update is keyed by the message's own ID card number and medical card
                // number instead of the report's values, so a row stored under those keys is moved
                // forward too.
                associatedTimeMapper.updateReportTime(dto.getType(), dto.getIdCardNumber(), dto.getMedicalCardNumber(), maxReportTime);
            }
        }
    }
}
