/*
 * Takes queued data messages for one hospital interface, loads the stored XML for each message,
 * parses it into typed records and writes them through HisService or the LIS/PACS save helpers.
 * process picks exactly one branch from the message type, then records the result on the stored
 * message: OK on success, bad when an exception escapes a branch, error when a LIS or microbe
 * parse yields null. The LIS, PACS and microbe branches share one path: a patient lookup,
 * per-report saving into two accumulating lists, one batch push, then updateLastReportTime. That
 * method keeps the latest report time per data type, ID card and unique identifier in the
 * associated_time table.
 */
package com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.H100075;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONUtil;

import com.df.sic.task.third.ccrm.domain.dao.dfsic.AssociatedTimeMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.MedicationAdviceMapper;
import com.df.sic.task.third.ccrm.domain.entity.AssociatedTime;
import com.df.sic.task.third.ccrm.domain.entity.CCRMPatientInfo;
import com.df.sic.task.third.ccrm.domain.entity.CHKITMDATA;
import com.df.sic.task.third.ccrm.domain.entity.CHKLSTDATA;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.enums.DataGetMethodEnum;
import com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.AbstractDataMsgProcesser;
import com.df.sic.task.third.ccrm.service.AssociatedTimeService;
import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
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
import com.df.spi.hospital.util.ApiUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description：h100075数据处理，所有数据的处理都在这里做.
 */
@Service
public class H100075DataMsgProcesser extends AbstractDataMsgProcesser {
    private static final Logger log = LoggerFactory.getLogger(H100075DataMsgProcesser.class);
    private static final Logger logger = LoggerFactory.getLogger(H100075DataMsgProcesser.class);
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
    /**
     * Parses inspection report times in updateLastReportTime; a time string that does not match
     * this exact pattern makes LocalDateTime.parse throw.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * These tags bracket the operation type in the raw XML of personnel and outpatient payment
     * messages, which read it with substringBetween rather than from a parsed field.
     */
    private static final String OPERATE_TYPE_START_NODE = "<IDENTIFICATION>";
    private static final String OPERATE_TYPE_END_NODE = "</IDENTIFICATION>";
    /**
     * The operation values are matched exactly and case-sensitively, both in the switch statements
     * and in equals.
     */
    private static final String OPERATE_TYPE_ADD = "add";
    private static final String OPERATE_TYPE_UPDATE = "update";
    private static final String OPERATE_TYPE_DELETE = "delete";

    /**
     * Never throws an Exception out of the method: every exception is caught, the stored message
     * is marked bad, and all return statements yield true, so callers learn the outcome only from
     * the stored status.
     */
    @Override
    public boolean process(DataQueueMessageDTO dto) {
        try {
            logger.info("准备处理数据_0001^dto:{}", dto);
            // The queued message carries only a database id; the XML text loaded here is the input
            // that every branch parses.
            String respondXml = saveDataReceiveMapper.queryReturnXmlById(dto.getDbId());
            // 基本信息
            if (DataTypeEnum.HIS_BASE.getCode().equals(dto.getType())) {
                List<PatientInfoVO> patientInfoVOS = new ArrayList<>();
                // The parser is chosen by the inherited hospitalCode, and each branch passes the
                // interface config for its own message type.
                patientInfoVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseHisBaseReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < patientInfoVOS.size(); i++) {
                    // Patients are saved one at a time, so a failure part-way leaves the earlier
                    // ones saved while the message is still marked bad.
                    hisService.saveH100075PatientBaseInfo(patientInfoVOS.get(i));
                }
            } else if (DataTypeEnum.HIS_MEDICAL_RECORD.getCode().equals(dto.getType())) {
                //门急诊病历数据
                List<ClinicMedicRecordVO> clinicMedicRecordVOS = new ArrayList<>();
                logger.info("获取到的队列中的数据为^respondXml:{}", respondXml);
                clinicMedicRecordVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parsePatientRecordMr(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < clinicMedicRecordVOS.size(); i++) {
                    hisService.savePatientMedicalRecord(clinicMedicRecordVOS.get(i));
                }
            } else if (DataTypeEnum.HIS_REGISTER.getCode().equals(dto.getType())) {
                List<PatientRegistrationInfoVO> patientRegistrationInfoVOS = new ArrayList<>();
                // Registration uses two passes: every visit is saved and a patient id update is
                // tried, then the failed updates are retried once after a pause.
                patientRegistrationInfoVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseHisRegReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                //保存挂号数据，先试图更新patient_id，更新失败的稍后再试一次
                List<PatientRegistrationInfoVO> failUpdateMedicalNumberLis = new ArrayList<>();
                for (int i = 0; i < patientRegistrationInfoVOS.size(); i++) {

                    // The visit record is saved before the patient id update is tried, whatever
                    // that update returns.
                    PatientRegistrationInfoVO patientRegistrationInfoVO = patientRegistrationInfoVOS.get(i);
                    //save数据到门急诊信息
                    hisService.savePatientRegisterationInfoByVisitNumber(patientRegistrationInfoVO);
                    //试图更新
                    boolean success = hisService.tryUpdateHisBasePatientId(patientRegistrationInfoVO.getMedicalCardNumber(), patientRegistrationInfoVO.getPatientId());
                    if (!success) {
                        // Only registrations whose update returned false go on to the second pass.
                        failUpdateMedicalNumberLis.add(patientRegistrationInfoVO);
                    }
                }
                //再试一次更新
                try {
                    // A 500 ms pause before the retry pass; any exception from the sleep,
                    // interruption included, is ignored and the retry still runs.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                for (int i = 0; i < failUpdateMedicalNumberLis.size(); i++) {
                    PatientRegistrationInfoVO patientRegistrationInfoVO = failUpdateMedicalNumberLis.get(i);
                    // Retries the same card number and patient id update once more.
                    boolean success = hisService.tryUpdateHisBasePatientId(patientRegistrationInfoVO.getMedicalCardNumber(), patientRegistrationInfoVO.getPatientId());
                    if (!success) {
                        //还是无法更新,往sd_hisbase加入一条记录吧
                        PatientInfoVO patientInfoVO = new PatientInfoVO();
                        patientInfoVO.setMedicalCardNumber(patientRegistrationInfoVO.getMedicalCardNumber());
                        patientInfoVO.setPatientId(patientRegistrationInfoVO.getPatientId());
                        patientInfoVO.setPatientName(patientRegistrationInfoVO.getPatientName());
                        patientInfoVO.setCredentialNumber(patientRegistrationInfoVO.getCredentialNumber());
                        patientInfoVO.setCredentialType(patientRegistrationInfoVO.getCredentialType());
                        patientInfoVO.setGender(patientRegistrationInfoVO.getGender());
                        patientInfoVO.setBirthday(patientRegistrationInfoVO.getBirthday());
                        hisService.saveH100075PatientBaseInfo(patientInfoVO);
                    }
                }
            } else if (DataTypeEnum.HIS_MEDICATION_ADVICE.getCode().equals(dto.getType())) {
                List<MedicationAdviceVO> medicationAdviceVOS = new ArrayList<>();
                // Each parsed medication advice record is saved on its own, in parse order.
                medicationAdviceVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicationAdviceInfo(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < medicationAdviceVOS.size(); i++) {
                    MedicationAdviceVO medicationAdviceVO = medicationAdviceVOS.get(i);
                    hisService.saveMedicationAdviceInfo(medicationAdviceVO);
                }

            } else if (DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode().equals(dto.getType())) {
                List<MedicalExaminationVO> medicalExaminationVOS = new ArrayList<>();
                // Examination records are saved one by one, the same way as the other plain HIS
                // types.
                medicalExaminationVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicalExaminationInfo(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < medicalExaminationVOS.size(); i++) {
                    hisService.saveMedicalExaminationInfo(medicalExaminationVOS.get(i));
                }
            } else if (DataTypeEnum.MEDICINE.getCode().equals(dto.getType())) {
                List<MedicineVO> medicineVOS = ApiUtils.getMqDataParser(hospitalCode).parseMedicineReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                //区分操作类型
                String operateType = medicineVOS.get(0).getIdentification();
                switch (operateType) {
                    case OPERATE_TYPE_ADD:
                        // For add, the whole parsed list goes to one batch save.
                        hisService.saveSDFYDict(medicineVOS);
                        break;
                    case OPERATE_TYPE_UPDATE:
                        // For update, only the first item is applied, so any further items in the
                        // message are not written.
                        hisService.updateSDFYDict(medicineVOS.get(0));
                        break;
                    case OPERATE_TYPE_DELETE:
                        // For delete, the drug codes of all parsed items are collected and removed
                        // in one call.
                        hisService.deleteSDFYDict(medicineVOS.stream().map(MedicineVO::getDrugCoding).collect(Collectors.toList()));
                        break;
                    // An unknown operation value does nothing, and the message is still marked OK.
                    default:
                        break;
                }
            } else if (DataTypeEnum.LIS.getCode().equals(dto.getType())) {

                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                // A null parse result is handled separately from an empty one: null marks the
                // message as error and returns at once, skipping the OK status at the end.
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parseLisReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                if (commonLisReportVOS == null) {
                    //状态设置
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                // Patient info is looked up once from the first report's patient id and shared by
                // every report in the message; an empty, non-null list throws here and the message
                // is marked bad.
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    // Each report is normalized, tagged with data type 1 for LIS (2 for PACS, 3
                    // for microbe) and saved, and the save call appends to checkReports and
                    // checkItems.
                    commonLisReportVOS.forEach(commonReport -> {

                        processCommonLisVO(commonReport, dto);
                        commonReport.setDataType("1");
                        saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }
                // The accumulated reports and items are sent together in one call keyed by the
                // message's patcod, only after every report has been processed.
                savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                // 检验结果报告时间
                updateLastReportTime(commonLisReportVOS, dto);
            } else if (DataTypeEnum.PACS.getCode().equals(dto.getType())) {
                logger.info("处理pacs数据^dto:{}", dto);
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                // The PACS branch has no null check before the hospital loop, but the later hutool
                // isNotEmpty test treats null as empty, so a null list skips the saving.
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parsePacsReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                //医院100023的pacs数据使用消息中已存在患者的姓名和身份证号
                if ("100023".equals(hospitalCode)) {
                    // For this hospital, each report's name and ID card are overwritten with the
                    // values already carried on the queue message; a null list throws in this loop
                    // and the message is marked bad.
                    for (CommonLisReportVO ss : commonLisReportVOS) {
                        ss.setPatientName(dto.getPatientName());
                        ss.setIdCardNumber(dto.getIdCardNumber());
                    }
                }
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    // The patient lookup, the batch push and the report-time update all run only
                    // when at least one PACS report was parsed, so updateLastReportTime never sees
                    // an empty list from this branch.
                    CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                    logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                    if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                        commonLisReportVOS.forEach(commonReport -> {
                            processCommonLisVO(commonReport, dto);
                            commonReport.setDataType("2");
                            saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                        });
                    }
                    // One batch push for the whole PACS message, after all reports have been
                    // appended.
                    savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                    // 检验结果报告时间
                    updateLastReportTime(commonLisReportVOS, dto);
                }
            } else if (DataTypeEnum.MICROBE.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                // Microbe reports follow the LIS path exactly, including the error status on a
                // null parse result.
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parseMicrobeReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.MICROBE.getCode()));
                if (commonLisReportVOS == null) {
                    //状态设置
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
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
                // The microbe reports and items are pushed in one call after the loop, as in the
                // LIS branch.
                savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                // 检验结果报告时间
                updateLastReportTime(commonLisReportVOS, dto);
            } else if (DataTypeEnum.HIS_PERSONNEL.getCode().equals(dto.getType())) {
                List<HisPersonnelVo> hisPersonnelVos = ApiUtils.getMqDataParser(hospitalCode).parseHisPersonnel(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                // The personnel operation type comes from the raw XML between the IDENTIFICATION
                // tags; when the tags are absent, substringBetween returns null and the switch
                // throws.
                String operateType = StringUtils.substringBetween(respondXml, OPERATE_TYPE_START_NODE, OPERATE_TYPE_END_NODE);
                switch (operateType) {
                    case OPERATE_TYPE_ADD:
                        hisService.saveBatchHisPersonnel(hisPersonnelVos);
                        break;
                    case OPERATE_TYPE_UPDATE:
                        // Only the first parsed person is updated.
                        hisService.updateHisPersonnnel(hisPersonnelVos.get(0));
                        break;
                    case OPERATE_TYPE_DELETE:
                        // Deletion removes every parsed person, matched by source id.
                        hisService.delBatchHisPersonnel(hisPersonnelVos.stream().map(HisPersonnelVo::getSourceId).collect(Collectors.toList()));
                        break;
                    default:
                        break;
                }
            } else if (DataTypeEnum.NON_PHARMACEUTICAL.getCode().equals(dto.getType())) {
                List<SDNonPharmaceuticalVO> noPharmVOS = ApiUtils.getMqDataParser(hospitalCode).parseNonPharmaceutical(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                //区分操作类型
                String operateType = noPharmVOS.get(0).getIdentification();
                switch (operateType) {
                    case OPERATE_TYPE_ADD:
                        hisService.saveSDNoPharDict(noPharmVOS);
                        break;
                    case OPERATE_TYPE_UPDATE:
                        // Update applies the first non-pharmaceutical item only.
                        hisService.updateSDPharDict(noPharmVOS.get(0));
                        break;
                    case OPERATE_TYPE_DELETE:
                        // Delete collects item codes from all parsed entries.
                        hisService.deleteSDNoPharDict(noPharmVOS.stream().map(SDNonPharmaceuticalVO::getItemCode).collect(Collectors.toList()));
                        break;
                    default:
                        break;
                }
            } else if (DataTypeEnum.OUTPATIENT_PRESCRIPTION_PAYMENT.getCode().equals(dto.getType())) {
                List<OutpatientPaymentVO> paymentVOS = ApiUtils.getMqDataParser(hospitalCode).parseOutpatientPayment(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                // Payments read the operation type from the raw XML; a missing tag gives null,
                // which equals() handles without throwing.
                String operateType = StringUtils.substringBetween(respondXml, OPERATE_TYPE_START_NODE, OPERATE_TYPE_END_NODE);
                //区分操作类型
                if (OPERATE_TYPE_ADD.equals(operateType)) {
                    // Only add saves anything; any other value, null included, is logged and the
                    // message is still marked OK.
                    hisService.savePayment(paymentVOS);
                } else {
                    logger.info("操作类型有误,不做处理,:{}", operateType);
                }
            }
            //状态设置
            saveDataReceiveMapper.putReturnXmlStatusOk(dto.getDbId());
        } catch (Exception e) {
            //状态设置
            saveDataReceiveMapper.putReturnXmlStatusBad(dto.getDbId());
            // The bad status is written before logging, and the exception is logged at info level
            // together with its stack trace.
            logger.info("错误", e);
        }
        // Reached both after the OK status and after the catch, so the return value does not
        // reflect success.
        return true;
    }


    /**
     * 更新检验、检查报告时间
     *
     * @param commonLisReportVOS
     * @param dto
     */

    private void updateLastReportTime(List<CommonLisReportVO> commonLisReportVOS, DataQueueMessageDTO dto) {
        // Message types configured as PUSH keep no report time here; the table is updated only for
        // types fetched another way.
        if (DataGetMethodEnum.PUSH.getCode().equals(interfaceConfigUtil.dateGetMethdoByDataType(dto.getType()))) {
            return;
        }
        // Picks the report with the latest time string, compared in natural String order. That
        // order matches time order for this fixed-width pattern, and nullsFirst ranks missing
        // times lowest. With times null, A and a later B, B is chosen. An empty list makes get()
        // throw.
        CommonLisReportVO vo = commonLisReportVOS.stream().max(Comparator.comparing(CommonLisReportVO::getInspectionReportTime, Comparator.nullsFirst(Comparator.naturalOrder()))).get();
        // When every report lacks a time, the chosen value is null and the parse throws, so the
        // caller's catch marks the message bad.
        LocalDateTime maxReportTime = LocalDateTime.parse(vo.getInspectionReportTime(), TIME_FORMATTER);
        // The unique identifier is derived from the interface parameters for this type and the
        // chosen report, and it forms part of the row key.
        String uniqueIdentifier = interfaceConfigUtil.getUniqueIdentifierByInterfaceParam(dto.getType(), vo);
        // Rows are keyed by data type, the chosen report's ID card number and the unique
        // identifier.
        AssociatedTime associatedTime = associatedTimeMapper.queryByDataTypeAndCredentialNumberAndUniqueIdentifier(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier);
        if (associatedTime == null) {
            // When no row exists yet, a new one is initialized with the maximum time and inserted;
            // the log records the insert count.
            associatedTime = associatedTimeService.init(vo.getIdCardNumber(), uniqueIdentifier, dto.getType(), maxReportTime);
            logger.info("associated_time`表新增:{}条数据", associatedTimeMapper.insert(associatedTime));
        } else {
            // The null check below covers a row whose stored report time converts to null; such a
            // row is always overwritten.
            LocalDateTime lastReportTime = DateUtil.toLocalDateTime(associatedTime.getReportTime());
            // The time only moves forward: a maximum equal to or earlier than the stored time
            // leaves the row unchanged.
            if (lastReportTime == null || maxReportTime.isAfter(lastReportTime)) {
                // Updates the row keyed by the report's ID card and unique identifier, and logs
                // the count from this call only.
                logger.info("`associated_time`表成功更新:{}条数据", associatedTimeMapper.updateReportTime(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier, maxReportTime));
                // A second update is keyed by the message's own ID card and medical card number,
                // so rows found under either key receive the same time.
                associatedTimeMapper.updateReportTime(dto.getType(), dto.getIdCardNumber(), dto.getMedicalCardNumber(), maxReportTime);
            }
        }
    }


}
