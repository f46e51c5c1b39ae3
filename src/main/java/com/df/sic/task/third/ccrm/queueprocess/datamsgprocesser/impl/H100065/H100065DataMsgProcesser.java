/*
 * Consumes one queued data message: it loads the raw response text stored under the message's
 * dbId, picks a parser from ApiUtils.getMqDataParser(hospitalCode) according to the message type,
 * and saves the parsed records through the HIS, H100065 and mapper services. The three report
 * types (LIS, PACS, MICROBE) share one pipeline. Reports from the SIVF system are first completed
 * by assembleReport from stored examination orders. Each report is then stored locally, which
 * fills the checkReports/checkItems accumulators. Non-SIVF reports are forwarded to CCRM, and the
 * report-time bookmark is advanced by updateLastReportTime. When the try block finishes, the
 * stored record is marked OK; an exception inside it hands the message to rollbackAndMarkBad.
 * Every return statement in process yields true.
 */
package com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.H100065;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.df.sic.task.third.ccrm.domain.dao.dfsic.AssociatedTimeMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.HisMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.MedicationAdviceMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.OutPatientPaymentMapper;
import com.df.sic.task.third.ccrm.domain.entity.AssociatedTime;
import com.df.sic.task.third.ccrm.domain.entity.CCRMPatientInfo;
import com.df.sic.task.third.ccrm.domain.entity.CHKITMDATA;
import com.df.sic.task.third.ccrm.domain.entity.CHKLSTDATA;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.enums.DataGetMethodEnum;
import com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.AbstractDataMsgProcesser;
import com.df.sic.task.third.ccrm.service.AssociatedTimeService;
import com.df.sic.task.third.ccrm.service.H100065Service;
import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.api.common.util.StringUtils;
import com.df.spi.hospital.domain.common.query.DiagnosisQuery;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.HisPersonnelVo;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;
import com.df.spi.hospital.domain.common.vo.OutpatientPaymentVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.domain.common.vo.SDNonPharmaceuticalVO;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.enums.PaymentStatusEnum;
import com.df.spi.hospital.util.ApiUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Processor whose branches are chosen by DataQueueMessageDTO.getType() and exclude each other; a
 * type matching no branch stores nothing, but its record is still marked OK at the end.
 */
@Service
public class H100065DataMsgProcesser extends AbstractDataMsgProcesser {

    private static final Logger logger = LoggerFactory.getLogger(H100065DataMsgProcesser.class);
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
    private H100065Service h100065Service;
    @Autowired
    private OutPatientPaymentMapper outPatientPaymentMapper;
    @Autowired
    private HisMapper hisMapper;
    /**
     * Used by updateLastReportTime to parse report times; a time in any other layout, such as one
     * without the seconds part, throws DateTimeParseException, which lands in the catch of
     * process.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The transaction rolls back on any Exception that escapes the method, but exceptions thrown
     * inside the try are caught here. Failures therefore go through rollbackAndMarkBad, and the
     * caller still receives true.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean process(DataQueueMessageDTO dto) {
        try {
            logger.info("准备处理数据_0001^dto:{}", dto);
            // hospitalCode and saveDataReceiveMapper are inherited. The stored text is read once
            // and handed to every parser, and assembleReport also receives it for its error logs.
            String respondXml = saveDataReceiveMapper.queryReturnXmlById(dto.getDbId());
            // Each type check calls equals on the enum code, so a null message type matches no
            // branch instead of throwing.
            if (DataTypeEnum.HIS_BASE.getCode().equals(dto.getType())) {
                List<PatientInfoVO> patientInfoVOS = new ArrayList<>();
                // addAll throws NullPointerException if the parser returns null, which sends the
                // message to the catch block.
                patientInfoVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseHisBaseReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < patientInfoVOS.size(); i++) {
                    // Patients are saved one at a time; a failure partway through reaches the
                    // catch after the earlier saves have already run in this transaction.
                    hisService.savePatientBaseInfo(patientInfoVOS.get(i));
                }
            } else if (DataTypeEnum.HIS_MEDICAL_RECORD.getCode().equals(dto.getType())) {
                List<ClinicMedicRecordVO> clinicMedicRecordVOS = new ArrayList<>();
                logger.info("获取到的队列中的数据为^respondXml:{}", respondXml);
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
                    // After each medication advice is saved, a pending outpatient payment row is
                    // built from it, keyed by prescription number and drug code.
                    MedicationAdviceVO medicationAdviceVO = medicationAdviceVOS.get(i);
                    hisService.saveMedicationAdviceInfo(medicationAdviceVO);
                    OutpatientPaymentVO outpatientPaymentVO = new OutpatientPaymentVO();
                    outpatientPaymentVO.setRecipeSeq(medicationAdviceVO.getPrescriptionNumber());
                    outpatientPaymentVO.setClinicCode(medicationAdviceVO.getVisitNumber());
                    outpatientPaymentVO.setCardNo(medicationAdviceVO.getMedicalCardNumber());
                    outpatientPaymentVO.setItemCode(medicationAdviceVO.getDrugCode());
                    outpatientPaymentVO.setItemName(medicationAdviceVO.getDrugName());
                    // Medication advice rows get the UN_PAY code in the item type field, whereas
                    // examination rows below get PAY.
                    outpatientPaymentVO.setItemTypeCode(PaymentStatusEnum.UN_PAY.getCode());
                    // A payment row is inserted only when none exists yet for this prescription
                    // number and drug code, so a redelivered message adds no second row.
                    List<OutpatientPaymentVO> outpatientPaymentVOS = outPatientPaymentMapper.queryByRecipeSeqAndItemCode(medicationAdviceVO.getPrescriptionNumber(), medicationAdviceVO.getDrugCode());
                    if (CollectionUtils.isEmpty(outpatientPaymentVOS)) {
                        hisMapper.savePayment(Collections.singletonList(outpatientPaymentVO));
                    }
                }
            } else if (DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode().equals(dto.getType())) {
                List<MedicalExaminationVO> medicalExaminationVOS = new ArrayList<>();
                medicalExaminationVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicalExaminationInfo(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < medicalExaminationVOS.size(); i++) {
                    // The examination is saved before its payment row is built from the same
                    // element.
                    hisService.saveMedicalExaminationInfo(medicalExaminationVOS.get(i));
                    MedicalExaminationVO medicalExaminationVO = medicalExaminationVOS.get(i);
                    OutpatientPaymentVO outpatientPaymentVO = new OutpatientPaymentVO();
                    outpatientPaymentVO.setRecipeSeq(medicalExaminationVO.getPrescriptionNumber());
                    outpatientPaymentVO.setClinicCode(medicalExaminationVO.getVisitNumber());
                    outpatientPaymentVO.setCardNo(medicalExaminationVO.getMedicalCardNumber());
                    outpatientPaymentVO.setItemCode(medicalExaminationVO.getCheckId());
                    outpatientPaymentVO.setItemName(medicalExaminationVO.getCheckName());
                    outpatientPaymentVO.setItemTypeCode(PaymentStatusEnum.PAY.getCode());
                    // Uses the same existence check as medication advice, keyed here by
                    // prescription number and check id.
                    List<OutpatientPaymentVO> outpatientPaymentVOS = outPatientPaymentMapper.queryByRecipeSeqAndItemCode(medicalExaminationVO.getPrescriptionNumber(), medicalExaminationVO.getCheckId());
                    if (CollectionUtils.isEmpty(outpatientPaymentVOS)) {
                        hisMapper.savePayment(Collections.singletonList(outpatientPaymentVO));
                    }
                }
            } else if (DataTypeEnum.MEDICINE.getCode().equals(dto.getType())) {
                List<MedicineVO> medicineVOS = new ArrayList<>();
                medicineVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicineReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                // 数据处理入库
                if (CollectionUtils.isNotEmpty(medicineVOS)) {
                    // Existing drug entries with the same codes are deleted before the insert, so
                    // a redelivered dictionary replaces rows rather than duplicating them. An
                    // empty parse result skips both steps.
                    h100065Service.delDrugByDrugCodeBatch(medicineVOS);
                    hisService.saveMedicineInfoList(medicineVOS);
                }
            } else if (DataTypeEnum.CONSUMABLES.getCode().equals(dto.getType())) {
                List<MedicineVO> medicineVOS = new ArrayList<>();
                // Consumables are parsed by their own parser but are stored through the same drug
                // tables and the same delete-then-insert order as medicines.
                medicineVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseConsumables(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                // 数据处理入库
                if (CollectionUtils.isNotEmpty(medicineVOS)) {
                    h100065Service.delDrugByDrugCodeBatch(medicineVOS);
                    hisService.saveMedicineInfoList(medicineVOS);
                }
            } else if (DataTypeEnum.LIS.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                // The config is fetched with the LIS code, which equals dto.getType() inside this
                // branch.
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parseLisReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                // SIVF 系统补全报告信息
                if (Objects.equals(dto.getSystemName(), DFSystemEnum.SIVF.getCode())) {
                    // assembleReport returns an empty list if any single report cannot be
                    // completed, so that whole message is then marked as an error below.
                    commonLisReportVOS = assembleReport(commonLisReportVOS, respondXml);
                }
                // 报文异常
                if (CollectionUtils.isEmpty(commonLisReportVOS)) {
                    // Marks the record as an error and returns inside the try, so
                    // putReturnXmlStatusOk is never reached for this message.
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                // Patient info is looked up once, from the first report's patient id, and that one
                // result is used for every report in the message.
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {
                        processCommonLisVO(commonReport, dto);
                        // dataType distinguishes the report kinds in storage: "1" for LIS, "2" for
                        // PACS and "3" for MICROBE. It is set after processCommonLisVO and before
                        // saveCommlisVo2DfsicDb appends to checkReports and checkItems.
                        commonReport.setDataType("1");
                        saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }
                // 100027 的检验项目特殊处理
                if ("100027".equals(hospitalCode) && CollectionUtil.isNotEmpty(checkItems)) {
                    checkItems.forEach(chkitmdata -> {
                        if (chkitmdata.getITEMNO() != null && chkitmdata.getITEMFNAME() != null) {
                            chkitmdata.setITEMFNAME(chkitmdata.getITEMNO() + chkitmdata.getITEMFNAME());
                        }
                    });
                }
                // 处理完数据，最终再写入到ccrm
                // 非 SIVF 系统写入 CCRM
                if (!Objects.equals(dto.getSystemName(), DFSystemEnum.SIVF.getCode())) {
                    // SIVF reports are only stored locally; all other systems also send the
                    // accumulated reports and items to CCRM under the message's patcod.
                    savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                }
                // 更新最后一条报告时间
                updateLastReportTime(commonLisReportVOS, dto);
            } else if (DataTypeEnum.PACS.getCode().equals(dto.getType())) {
                logger.info("处理pacs数据^dto:{}", dto);
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                // 获取所有的检查
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parsePacsReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                // Only when hospitalCode is "100023": the patient name and ID card number are
                // overwritten from the queue message before SIVF completion, and so before
                // updateLastReportTime reads the ID card number.
                if ("100023".equals(hospitalCode)) {
                    // 患者基本信息取自队列消息
                    for (CommonLisReportVO ss : commonLisReportVOS) {
                        ss.setPatientName(dto.getPatientName());
                        ss.setIdCardNumber(dto.getIdCardNumber());
                    }
                }
                // SIVF 系统补全报告信息
                if (Objects.equals(dto.getSystemName(), DFSystemEnum.SIVF.getCode())) {
                    commonLisReportVOS = assembleReport(commonLisReportVOS, respondXml);
                }
                // Unlike LIS, an empty PACS result is not flagged as an error; the record falls
                // through and is marked OK.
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
                    // 非 SIVF 系统写入 CCRM
                    if (!Objects.equals(dto.getSystemName(), DFSystemEnum.SIVF.getCode())) {
                        savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                    }
                    // 更新最后一条报告时间
                    updateLastReportTime(commonLisReportVOS, dto);
                    // Only when hospitalCode is "100089": PACS images are also sent, after the
                    // report time has been updated.
                    if ("100089".equals(hospitalCode)) {
                        savePacsImage2Ccrm(commonLisReportVOS);
                    }
                }
            } else if (DataTypeEnum.MICROBE.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parseMicrobeReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.MICROBE.getCode()));
                // A null parse result marks the record as an error and ends processing, the same
                // way an empty LIS result does.
                if (commonLisReportVOS == null) {
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                // SIVF 系统补全报告信息
                if (Objects.equals(dto.getSystemName(), DFSystemEnum.SIVF.getCode())) {
                    commonLisReportVOS = assembleReport(commonLisReportVOS, respondXml);
                }
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {
                        processCommonLisVO(commonReport, dto);
                        commonReport.setDataType("3");
                        saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }
                // 非 SIVF 系统写入 CCRM
                if (!Objects.equals(dto.getSystemName(), DFSystemEnum.SIVF.getCode())) {
                    savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                }

                // 更新最后一条报告时间
                updateLastReportTime(commonLisReportVOS, dto);
            } else if (DataTypeEnum.HIS_PERSONNEL.getCode().equals(dto.getType())) {
                List<HisPersonnelVo> hisPersonnelVos = ApiUtils.getMqDataParser(hospitalCode).parseHisPersonnel(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                if (CollectionUtils.isNotEmpty(hisPersonnelVos)) {
                    // Keeps only personnel whose department name contains "生殖"; a null department
                    // name throws and sends the message to the catch.
                    hisPersonnelVos = hisPersonnelVos.stream().filter(item -> item.getDeptName().contains("生殖")).collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(hisPersonnelVos)) {
                        // Rows with the same source ids are deleted before the filtered list is
                        // inserted, so each source id is replaced rather than duplicated.
                        hisService.delBatchHisPersonnel(hisPersonnelVos.stream().map(HisPersonnelVo::getSourceId).collect(Collectors.toList()));
                        hisService.saveBatchHisPersonnel(hisPersonnelVos);
                    }
                }
            } else if (DataTypeEnum.MEDICINE_SPEC.getCode().equals(dto.getType())) {
                List<MedicineVO> medicineVOS = ApiUtils.getMqDataParser(hospitalCode).parseMedicineSpec(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                // The parsed spec list goes straight to updateDrugSpecBatch, with no emptiness
                // check of its own.
                h100065Service.updateDrugSpecBatch(medicineVOS);
            } else if (DataTypeEnum.CONSUMABLES_SPEC.getCode().equals(dto.getType())) {
                // Consumable specs reuse parseConsumables, but with the config of the
                // CONSUMABLES_SPEC type.
                List<MedicineVO> medicineVOS = ApiUtils.getMqDataParser(hospitalCode).parseConsumables(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                h100065Service.updateDrugSpecBatch(medicineVOS);
            } else if (DataTypeEnum.NON_PHARMACEUTICAL.getCode().equals(dto.getType())) {
                List<SDNonPharmaceuticalVO> noPharmVOS = ApiUtils.getMqDataParser(hospitalCode).parseNonPharmaceutical(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                if (CollectionUtils.isNotEmpty(noPharmVOS)) {
                    // The dictionary is refreshed by item code: matching codes are deleted, then
                    // the whole list is saved.
                    hisService.deleteSDNoPharDict(noPharmVOS.stream().map(SDNonPharmaceuticalVO::getItemCode).collect(Collectors.toList()));
                    hisService.saveSDNoPharDict(noPharmVOS);
                }
            } else if (DataTypeEnum.DIAGNOSIS.getCode().equals(dto.getType())) {
                List<DiagnosisQuery> diagnosisQueries = ApiUtils.getMqDataParser(hospitalCode).parseDiagnosis(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                if (CollectionUtils.isNotEmpty(diagnosisQueries)) {
                    // Diagnoses go through saveOrUpdateDiagnosisList; no separate delete step runs
                    // first.
                    h100065Service.saveOrUpdateDiagnosisList(diagnosisQueries);
                }
            }
            // Reached only when the matched branch finished without returning early; unknown types
            // also end here.
            saveDataReceiveMapper.putReturnXmlStatusOk(dto.getDbId());
        } catch (Exception e) {
            // Any exception from parsing, lookups or storage ends up here. The message is passed
            // to rollbackAndMarkBad and the error is logged, and the method still returns true
            // below.
            rollbackAndMarkBad(dto);
            logger.error("错误信息：{},错误堆栈:{}", e.getMessage(), e.getStackTrace());
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 更新最后一条报告时间
     *
     * @param commonLisReportVOS
     * @param dto
     */
    private void updateLastReportTime(List<CommonLisReportVO> commonLisReportVOS, DataQueueMessageDTO dto) {
        // 数据获取方式
        String dataGetMethod = interfaceConfigUtil.dateGetMethdoByDataType(dto.getType());
        // 如果是push，则不更新最后一条报告时间
        if (DataGetMethodEnum.PUSH.getCode().equals(dataGetMethod)) {
            // For types whose data arrives by push, as configured per type in interfaceConfigUtil,
            // no report-time bookmark is kept.
            return;
        }
        // 找出list中最大的报告时间
        CommonLisReportVO vo = commonLisReportVOS.stream().max(Comparator.comparing(CommonLisReportVO::getInspectionReportTime, Comparator.nullsFirst(Comparator.naturalOrder()))).get();
        // If even the greatest time is blank, there is nothing to record.
        if (StringUtils.isBlank(vo.getInspectionReportTime())) {
            return;
        }
        // 取出最后一条报告时间
        LocalDateTime maxReportTime = LocalDateTime.parse(vo.getInspectionReportTime(), TIME_FORMATTER);

        // 唯一标识
        String uniqueIdentifier = interfaceConfigUtil.getUniqueIdentifierByInterfaceParam(dto.getType(), vo);
        // The bookmark is keyed by data type, the latest report's ID card number and that
        // identifier.
        AssociatedTime associatedTime = associatedTimeMapper.queryByDataTypeAndCredentialNumberAndUniqueIdentifier(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier);
        if (associatedTime == null) {
            // The first report for this key creates a bookmark row that starts at maxReportTime.
            associatedTime = associatedTimeService.init(vo.getIdCardNumber(), uniqueIdentifier, dto.getType(), maxReportTime);
            logger.info("associated_time`表新增:{}条数据", associatedTimeMapper.insert(associatedTime));
        } else {
            LocalDateTime lastReportTime = DateUtil.toLocalDateTime(associatedTime.getReportTime());
            // The stored time advances only when it is missing or strictly older. With 10:00
            // stored, a message whose latest report is 09:30 changes nothing, and a redelivery of
            // 10:00 also changes nothing.
            if (lastReportTime == null || maxReportTime.isAfter(lastReportTime)) {
                // 更新
                logger.info("`associated_time`表成功更新:{}条数据", associatedTimeMapper.updateReportTime(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier, maxReportTime));
                // 同时按就诊卡号更新
                associatedTimeMapper.updateReportTime(dto.getType(), dto.getIdCardNumber(), dto.getMedicalCardNumber(), maxReportTime);
            }
        }
    }

    /**
     * 装配完整的报告对象
     *
     * @param commonLisReportVOS
     * @param msg
     * @return
     */
    private List<CommonLisReportVO> assembleReport(List<CommonLisReportVO> commonLisReportVOS, String msg) {
        // Reports are changed in place and collected into a new list, in input order.
        List<CommonLisReportVO> result = new ArrayList<>();
        for (CommonLisReportVO commonLisReportVO : commonLisReportVOS) {
            String inspectionReportId = commonLisReportVO.getInspectionReportId();
            // One report without a request number aborts the whole call with an empty list,
            // discarding the reports completed before it.
            if (StringUtils.isBlank(inspectionReportId)) {
                logger.error("解析检验检查报告结果 - 未检索到申请单号! 错误数据:\n{}", msg);
                return Collections.emptyList();
            }
            // The report's inspectionReportId is used as the request number to look up the stored
            // examination orders.
            List<MedicalExaminationVO> medicalExaminationVOS = h100065Service.queryMedicalExaminationByRequestNo(inspectionReportId);
            if (CollectionUtils.isEmpty(medicalExaminationVOS)) {
                logger.error("解析检验检查报告结果 - 未检索到医嘱信息!错误数据:\n{}", msg);
                // With no matching order, the call also returns an empty list, which the LIS
                // branch treats as a malformed message.
                return Collections.emptyList();
            }
            // The first order supplies the patient identity, department and check id. The report
            // id is replaced by that order's event number.
            MedicalExaminationVO medicalExaminationVO = medicalExaminationVOS.get(0);
            commonLisReportVO.setInspectionReportId(medicalExaminationVO.getEventNo());
            commonLisReportVO.setPatientId(medicalExaminationVO.getPatientId());
            commonLisReportVO.setPatientName(medicalExaminationVO.getPatientName());
            commonLisReportVO.setMedicalCardNumber(medicalExaminationVO.getMedicalCardNumber());
            commonLisReportVO.setExecutionDepartment(medicalExaminationVO.getExecutePlace());
            commonLisReportVO.setInspectionReportCode(medicalExaminationVO.getCheckId());
            // Every matching order contributes its check name to the title, so orders named "CBC"
            // and "CRP" give the title "CBC+CRP".
            List<Object> checkNames = medicalExaminationVOS.stream().map(item -> item.getCheckName()).collect(Collectors.toList());
            // 设置报告标题
            commonLisReportVO.setInspectionReportTitle(StrUtil.join("+", checkNames));
            // 装配
            result.add(commonLisReportVO);
        }
        return result;
    }
}
