/*
 * Processes one queued data message for this hospital by loading the stored raw XML through the
 * message's database id, choosing a branch by the message's data type code, parsing the XML with
 * the hospital-specific parser, and passing the parsed objects to HisService or to the inherited
 * LIS save path. Dictionary-style types (medicine, personnel, non-pharmaceutical, outpatient
 * payment) choose add, update or delete from an IDENTIFICATION value, read either from the first
 * parsed object or straight from the XML. Report types (LIS, PACS, microbe) adjust and save each
 * report with shared patient info, then record the latest report time in associated_time unless
 * the type is configured as pushed. The receive record is marked ok when a branch finishes, error
 * when LIS or microbe parsing yields null, and bad on any exception.
 */
package com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.H100055;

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
 * H100055 消息实时处理
 */
@Service
public class H100055DataMsgProcesser extends AbstractDataMsgProcesser {

    private static final Logger log = LoggerFactory.getLogger(H100055DataMsgProcesser.class);
    /**
     * All logging in the methods shown here goes through this logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(H100055DataMsgProcesser.class);

    @Resource
    private MedicationAdviceMapper medicationAdviceMapper;

    /**
     * Reads, inserts and updates associated_time rows, keyed by data type, ID card number and
     * unique identifier, inside updateLastReportTime.
     */
    @Autowired
    private AssociatedTimeMapper associatedTimeMapper;

    /**
     * Answers whether a data type is configured as pushed and builds the unique identifier for a
     * report; both are used only by updateLastReportTime.
     */
    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;

    @Autowired
    private HisService hisService;

    /**
     * Builds a new associated_time row when updateLastReportTime finds none for the key.
     */
    @Autowired
    private AssociatedTimeService associatedTimeService;

    /**
     * 时间格式化器
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 操作类型起始节点拼接字符串
     */
    private static final String OPERATE_TYPE_START_NODE = "<IDENTIFICATION>";

    /**
     * 操作类型结束节点拼接字符串
     */
    private static final String OPERATE_TYPE_END_NODE = "</IDENTIFICATION>";

    /**
     * 新增操作类型
     */
    private static final String OPERATE_TYPE_ADD = "add";

    /**
     * 更新操作类型
     */
    private static final String OPERATE_TYPE_UPDATE = "update";

    /**
     * 删除操作类型
     */
    private static final String OPERATE_TYPE_DELETE = "delete";

    /**
     * Returns true on every path, including parse failures and exceptions, so the outcome is
     * carried only by the status written to the receive record. A type code that matches no branch
     * falls through and the record is still marked ok.
     */
    @Override
    public boolean process(DataQueueMessageDTO dto) {
        try {
            logger.info("准备处理数据_0001^dto:{}", dto);
            // The XML is not carried in the message; it is fetched from the receive table by dbId,
            // and every branch parses this same string.
            String respondXml = saveDataReceiveMapper.queryReturnXmlById(dto.getDbId());
            // Each comparison calls equals on the enum code, so a null dto type matches no branch
            // instead of throwing, and the record is marked ok.
            if (DataTypeEnum.HIS_BASE.getCode().equals(dto.getType())) {
                List<PatientInfoVO> patientInfoVOS = new ArrayList<>();

                //解析方法以服务接口的具体实现类为准
                patientInfoVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseHisBaseReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                // Items are saved one at a time; an exception from any save jumps to the catch, so
                // the items after it in the list are not saved and the record is marked bad.
                for (int i = 0; i < patientInfoVOS.size(); i++) {
                    hisService.savePatientBaseInfo(patientInfoVOS.get(i));
                }
            } else if (DataTypeEnum.HIS_MEDICAL_RECORD.getCode().equals(dto.getType())) {
                List<ClinicMedicRecordVO> clinicMedicRecordVOS = new ArrayList<>();
                // Only this branch logs the raw XML before parsing.
                logger.info("获取到的队列中的数据为^respondXml:{}", respondXml);
                //解析方法以服务接口的具体实现类为准
                clinicMedicRecordVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parsePatientRecordMr(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < clinicMedicRecordVOS.size(); i++) {
                    hisService.savePatientMedicalRecord(clinicMedicRecordVOS.get(i));
                }
            } else if (DataTypeEnum.HIS_REGISTER.getCode().equals(dto.getType())) {
                List<PatientRegistrationInfoVO> patientRegistrationInfoVOS = new ArrayList<>();

                //解析方法以服务接口的具体实现类为准
                patientRegistrationInfoVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseHisRegReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < patientRegistrationInfoVOS.size(); i++) {
                    // Registrations go through the visit-number save method of HisService.
                    hisService.savePatientRegisterationInfoByVisitNumber(patientRegistrationInfoVOS.get(i));
                }
            } else if (DataTypeEnum.HIS_MEDICATION_ADVICE.getCode().equals(dto.getType())) {
                List<MedicationAdviceVO> medicationAdviceVOS = new ArrayList<>();

                //解析方法以服务接口的具体实现类为准
                medicationAdviceVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicationAdviceInfo(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < medicationAdviceVOS.size(); i++) {
                    MedicationAdviceVO medicationAdviceVO = medicationAdviceVOS.get(i);
                    hisService.saveMedicationAdviceInfo(medicationAdviceVO);
                }
            } else if (DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode().equals(dto.getType())) {
                List<MedicalExaminationVO> medicalExaminationVOS = new ArrayList<>();

                //解析方法以服务接口的具体实现类为准
                medicalExaminationVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicalExaminationInfo(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < medicalExaminationVOS.size(); i++) {
                    hisService.saveMedicalExaminationInfo(medicalExaminationVOS.get(i));
                }
            } else if (DataTypeEnum.MEDICINE.getCode().equals(dto.getType())) {
                // The operation for the whole batch is taken from the first parsed item, so an
                // empty list throws at get(0), and a null identification makes the switch throw a
                // NullPointerException; both end in the catch with status bad.
                List<MedicineVO> medicineVOS = ApiUtils.getMqDataParser(hospitalCode).parseMedicineReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                //报文中“IDENTIFICATION”字段的值为add-新增、update-更新、delete-删除。
                String operateType = medicineVOS.get(0).getIdentification();
                // Add saves the whole list, update applies only the first item, and delete passes
                // the drug codes of all items; any other value changes nothing and the record is
                // still marked ok.
                switch (operateType) {
                    case OPERATE_TYPE_ADD:
                        hisService.saveSDFYDict(medicineVOS);
                        break;
                    case OPERATE_TYPE_UPDATE:
                        hisService.updateSDFYDict(medicineVOS.get(0));
                        break;
                    case OPERATE_TYPE_DELETE:
                        hisService.deleteSDFYDict(medicineVOS.stream().map(MedicineVO::getDrugCoding).collect(Collectors.toList()));
                        break;
                    default:
                        break;
                }
            } else if (DataTypeEnum.LIS.getCode().equals(dto.getType())) {
                // Both lists are passed into every saveCommlisVo2DfsicDb call for this batch and
                // are read afterwards by the hospital-specific step below.
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                List<CommonLisReportVO> commonLisReportVOS =
                        ApiUtils.getMqDataParser(hospitalCode).parseLisReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                // A null parse result counts as a parse failure: the record gets status error
                // instead of bad, and the early return skips the ok marking.
                if (commonLisReportVOS == null) {
                    // 解析异常，标记数据为异常
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                // Patient info is looked up once, from the first report's patient id, and shared
                // by all reports in the batch; an empty but non-null list throws here, before the
                // isNotEmpty check, and the record ends as bad.
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {
                        this.processCommonLisVO(commonReport, dto);
                        // processCommonLisVO runs before the type tag and the save, so the save
                        // sees the adjusted report; the tag is "1" here, "2" for PACS and "3" for
                        // microbe.
                        commonReport.setDataType("1");
                        saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }
                // For hospital 100027 each item name gets its item number prefixed, for example
                // ITEMNO "A1" and ITEMFNAME "WBC" become "A1WBC"; this runs only after every save
                // call for the batch has returned, and items missing either value are left as they
                // are.
                if ("100027".equals(hospitalCode)) {
                    if (CollectionUtil.isNotEmpty(checkItems)) {
                        checkItems.forEach(chkitmdata -> {
                            if (chkitmdata.getITEMNO() != null && chkitmdata.getITEMFNAME() != null) {
                                chkitmdata.setITEMFNAME(chkitmdata.getITEMNO() + chkitmdata.getITEMFNAME());
                            }
                        });
                    }
                }
                // 更新lastReportTime
                updateLastReportTime(commonLisReportVOS, dto);
            } else if (DataTypeEnum.PACS.getCode().equals(dto.getType())) {
                logger.info("处理pacs数据^dto:{}", dto);
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                List<CommonLisReportVO> commonLisReportVOS =
                        ApiUtils.getMqDataParser(hospitalCode).parsePacsReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                // For hospital 100023 the patient name and ID card number from the queue message
                // replace the parsed values before the patient lookup; this loop has no null
                // check, so a null list throws and the record is marked bad.
                if ("100023".equals(hospitalCode)) {
                    for (CommonLisReportVO ss : commonLisReportVOS) {
                        ss.setPatientName(dto.getPatientName());
                        ss.setIdCardNumber(dto.getIdCardNumber());
                    }
                }
                // Unlike LIS and microbe, PACS treats a null or empty list as nothing to do: no
                // patient lookup, no time update, and the record is marked ok.
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                    logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                    if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                        commonLisReportVOS.forEach(commonReport -> {
                            this.processCommonLisVO(commonReport, dto);
                            commonReport.setDataType("2");
                            saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                        });
                    }
                    // 更新lastReportTime
                    updateLastReportTime(commonLisReportVOS, dto);
                }
            } else if (DataTypeEnum.MICROBE.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();

                List<CommonLisReportVO> commonLisReportVOS =
                        ApiUtils.getMqDataParser(hospitalCode).parseMicrobeReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.MICROBE.getCode()));
                // Same null handling as the LIS branch: status error and an early return without
                // the ok marking.
                if (commonLisReportVOS == null) {
                    // 解析异常，标记数据为异常
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                // As in LIS, an empty but non-null list throws at get(0) and the record is marked
                // bad.
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {
                        this.processCommonLisVO(commonReport, dto);
                        commonReport.setDataType("3");
                        saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }
                // 更新lastReportTime
                updateLastReportTime(commonLisReportVOS, dto);
            } else if (DataTypeEnum.HIS_PERSONNEL.getCode().equals(dto.getType())) {
                List<HisPersonnelVo> hisPersonnelVos = ApiUtils.getMqDataParser(hospitalCode).parseHisPersonnel(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                // The operation is read from the raw XML between the first IDENTIFICATION tags;
                // substringBetween gives null when the tags are absent, and the switch then throws
                // a NullPointerException, marking the record bad.
                String operateType = StringUtils.substringBetween(respondXml, OPERATE_TYPE_START_NODE, OPERATE_TYPE_END_NODE);
                switch (operateType) {
                    case OPERATE_TYPE_ADD:
                        hisService.saveBatchHisPersonnel(hisPersonnelVos);
                        break;
                    case OPERATE_TYPE_UPDATE:
                        // Update applies only the first parsed person; add saves the whole list
                        // and delete passes the source ids of all items.
                        hisService.updateHisPersonnnel(hisPersonnelVos.get(0));
                        break;
                    case OPERATE_TYPE_DELETE:
                        hisService.delBatchHisPersonnel(hisPersonnelVos.stream().map(HisPersonnelVo::getSourceId).collect(Collectors.toList()));
                        break;
                    default:
                        break;
                }
            } else if (DataTypeEnum.NON_PHARMACEUTICAL.getCode().equals(dto.getType())) {
                List<SDNonPharmaceuticalVO> noPharmVOS = ApiUtils.getMqDataParser(hospitalCode).parseNonPharmaceutical(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                // As with medicine, the operation comes from the first parsed item, so an empty
                // list or a null identification ends in the catch.
                String operateType = noPharmVOS.get(0).getIdentification();
                switch (operateType) {
                    case OPERATE_TYPE_ADD:
                        hisService.saveSDNoPharDict(noPharmVOS);
                        break;
                    case OPERATE_TYPE_UPDATE:
                        hisService.updateSDPharDict(noPharmVOS.get(0));
                        break;
                    case OPERATE_TYPE_DELETE:
                        hisService.deleteSDNoPharDict(noPharmVOS.stream().map(SDNonPharmaceuticalVO::getItemCode).collect(Collectors.toList()));
                        break;
                    default:
                        break;
                }
            } else if (DataTypeEnum.OUTPATIENT_PRESCRIPTION_PAYMENT.getCode().equals(dto.getType())) {
                List<OutpatientPaymentVO> paymentVOS = ApiUtils.getMqDataParser(hospitalCode).parseOutpatientPayment(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                // The operation is read from the XML tags as in the personnel branch.
                String operateType = StringUtils.substringBetween(respondXml, OPERATE_TYPE_START_NODE, OPERATE_TYPE_END_NODE);
                // Only add is handled; equals on the constant means a missing tag (null) takes the
                // logging branch, and the record is still marked ok.
                if (OPERATE_TYPE_ADD.equals(operateType)) {
                    hisService.savePayment(paymentVOS);
                } else {
                    logger.info("操作类型有误,不做处理,:{}", operateType);
                }
            }
            // 数据处理成功，标记该数据已处理成功
            saveDataReceiveMapper.putReturnXmlStatusOk(dto.getDbId());
        } catch (Exception e) {
            // 数据处理失败，标记该数据处理失败
            saveDataReceiveMapper.putReturnXmlStatusBad(dto.getDbId());
            // Status bad is written before the exception is logged, with its stack trace, at info
            // level.
            logger.info("错误", e);
        }
        return true;
    }

    /**
     * 更新lastReportTime
     */
    private void updateLastReportTime(List<CommonLisReportVO> commonLisReportVOS, DataQueueMessageDTO dto) {
        // 获取方式为推送，则不更新
        if (DataGetMethodEnum.PUSH.getCode().equals(interfaceConfigUtil.dateGetMethdoByDataType(dto.getType()))) {
            return;
        }
        // 找出最大上报时间的数据
        CommonLisReportVO vo = commonLisReportVOS.stream().max(Comparator.comparing(CommonLisReportVO::getInspectionReportTime, Comparator.nullsFirst(Comparator.naturalOrder()))).get();
        // The max is a string comparison with nulls lowest, which matches time order only for
        // zero-padded values in this exact pattern; an empty list makes get() throw, and a null or
        // differently formatted time makes parse throw, all caught by process as bad.
        LocalDateTime maxReportTime = LocalDateTime.parse(vo.getInspectionReportTime(), TIME_FORMATTER);
        // 获取唯一标识并查询该表数据
        String uniqueIdentifier = interfaceConfigUtil.getUniqueIdentifierByInterfaceParam(dto.getType(), vo);
        AssociatedTime associatedTime = associatedTimeMapper.queryByDataTypeAndCredentialNumberAndUniqueIdentifier(dto.getType(), vo.getIdCardNumber(),
                uniqueIdentifier);
        // When no row exists, a new one is built carrying maxReportTime and inserted, and the
        // inserted row count is logged.
        if (associatedTime == null) {
            associatedTime = associatedTimeService.init(vo.getIdCardNumber(), uniqueIdentifier, dto.getType(), maxReportTime);
            logger.info("associated_time`表新增:{}条数据", associatedTimeMapper.insert(associatedTime));
        } else {
            // The stored time only moves forward: a maxReportTime equal to or before the stored
            // time leaves both rows unchanged.
            LocalDateTime lastReportTime = DateUtil.toLocalDateTime(associatedTime.getReportTime());
            // 数据库中时间为null或maxReportTime在lastReportTime之后，则更新lastReportTime
            if (lastReportTime == null || maxReportTime.isAfter(lastReportTime)) {
                // This update uses the same key as the lookup above, the report's ID card number
                // and unique identifier, and its row count is logged.
                logger.info("`associated_time`表成功更新:{}条数据", associatedTimeMapper.updateReportTime(dto.getType(), vo.getIdCardNumber(),
                        uniqueIdentifier, maxReportTime));
                // This second update uses the message's ID card number and passes its medical card
                // number in the identifier position, so a row keyed that way also gets the new
                // time; its result is not logged.
                associatedTimeMapper.updateReportTime(dto.getType(), dto.getIdCardNumber(), dto.getMedicalCardNumber(), maxReportTime);
            }
        }
    }
}
