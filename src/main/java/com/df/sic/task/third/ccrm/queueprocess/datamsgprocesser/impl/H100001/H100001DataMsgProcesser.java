/*
 * Processes one queued data message by loading the stored XML for its database id and branching on
 * the message type. A parser chosen by hospital code turns the XML into value objects, which go to
 * the HIS service or, for lab, imaging and microbiology reports, through the superclass's
 * normalize-and-save steps. Report branches resolve one patient record from the first report, tag
 * each report with a data type code, then advance the latest report time kept in the associated
 * time table. The stored row is marked ok after a branch completes, error when lab or microbe
 * parsing yields nothing, and bad when any exception escapes.
 */
package com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.H100001;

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
import com.df.spi.hospital.api.common.util.StringUtils;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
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
import java.util.Comparator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * H100001 数据队列消息处理器
 **/
@Service
public class H100001DataMsgProcesser extends AbstractDataMsgProcesser {
    private static final Logger logger = LoggerFactory.getLogger(H100001DataMsgProcesser.class);
    @Resource
    private MedicationAdviceMapper medicationAdviceMapper;

    /**
     * Reads, inserts and updates associated time rows keyed by data type, credential number and
     * unique identifier; used only by updateLastReportTime.
     */
    @Autowired
    private AssociatedTimeMapper associatedTimeMapper;

    /**
     * Tells updateLastReportTime whether a data type is pushed or pulled, and derives the unique
     * identifier for a report.
     */
    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;
    /**
     * Persists the parsed HIS patient, record, registration, advice, examination and medicine
     * objects.
     */
    @Autowired
    private HisService hisService;
    /**
     * Builds the new associated time row when none exists yet for a key.
     */
    @Autowired
    private AssociatedTimeService associatedTimeService;
    //yyyy-MM-dd HH:mm:ss
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Returns true on every path, including after an exception, so the outcome is recorded only
     * through the status calls on the stored row.
     */
    @Override
    public boolean process(DataQueueMessageDTO dto) {
        try {
            logger.info("准备处理数据_0001^dto:{}", dto);
            // The XML is read once by dbId and every branch parses this same string with the
            // type's interface configuration.
            String respondXml = this.saveDataReceiveMapper.queryReturnXmlById(dto.getDbId());
            // Each branch compares the enum code against the message type; a type matching no
            // branch parses nothing and still falls through to the ok status.
            if (DataTypeEnum.HIS_BASE.getCode().equals(dto.getType())) {
                List<PatientInfoVO> patientInfoVOS = new ArrayList<>();
                // ArrayList.addAll throws on a null argument, so a parser returning null ends in
                // the catch block and marks the row bad.
                patientInfoVOS.addAll(ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseHisBaseReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                // One save call per patient in parser order; an exception midway stops the loop,
                // skips the remaining records and marks the row bad.
                for (int i = 0; i < patientInfoVOS.size(); i++) {
                    this.hisService.savePatientBaseInfo(patientInfoVOS.get(i));
                }
            } else if (DataTypeEnum.HIS_MEDICAL_RECORD.getCode().equals(dto.getType())) {
                List<ClinicMedicRecordVO> clinicMedicRecordVOS = new ArrayList<>();
                // The only branch that logs the raw queued XML before parsing.
                logger.info("获取到的队列中的数据为^respondXml:{}", respondXml);
                clinicMedicRecordVOS.addAll(ApiUtils.getMqDataParser(this.hospitalCode)
                        .parsePatientRecordMr(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < clinicMedicRecordVOS.size(); i++) {
                    this.hisService.savePatientMedicalRecord(clinicMedicRecordVOS.get(i));
                }
            } else if (DataTypeEnum.HIS_REGISTER.getCode().equals(dto.getType())) {
                List<PatientRegistrationInfoVO> patientRegistrationInfoVOS = new ArrayList<>();
                patientRegistrationInfoVOS.addAll(ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseHisRegReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < patientRegistrationInfoVOS.size(); i++) {
                    // Registrations are saved per visit number, one call per parsed object.
                    this.hisService.savePatientRegisterationInfoByVisitNumber(patientRegistrationInfoVOS.get(i));
                }
            } else if (DataTypeEnum.HIS_MEDICATION_ADVICE.getCode().equals(dto.getType())) {
                List<MedicationAdviceVO> medicationAdviceVOS = new ArrayList<>();
                medicationAdviceVOS.addAll(ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseMedicationAdviceInfo(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                // 保存数据
                for (int i = 0; i < medicationAdviceVOS.size(); i++) {
                    MedicationAdviceVO medicationAdviceVO = medicationAdviceVOS.get(i);
                    this.hisService.saveMedicationAdviceInfo(medicationAdviceVO);
                }
            } else if (DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode().equals(dto.getType())) {
                List<MedicalExaminationVO> medicalExaminationVOS = new ArrayList<>();
                medicalExaminationVOS.addAll(ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseMedicalExaminationInfo(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                //保存数据
                for (int i = 0; i < medicalExaminationVOS.size(); i++) {
                    this.hisService.saveMedicalExaminationInfo(medicalExaminationVOS.get(i));
                }
            } else if (DataTypeEnum.MEDICINE.getCode().equals(dto.getType())) {
                List<MedicineVO> medicineVOS = new ArrayList<>();
                // Unlike the other HIS branches, medicines are handed to the service as one whole
                // list in a single call.
                medicineVOS.addAll(ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseMedicineReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                //保存数据
                this.hisService.saveMedicineInfoList(medicineVOS);
            } else if (DataTypeEnum.LIS.getCode().equals(dto.getType())) {
                // Accumulators filled by saveCommlisVo2DfsicDb across all reports in this message;
                // the hospital-specific step below edits the items collected here.
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                //有的时候数据为空
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseLisReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                // A null or empty lab parse marks the row as error and returns early, skipping
                // both the ok status and the report time update.
                if (CollectionUtils.isEmpty(commonLisReportVOS)) {
                    this.saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                // The patient record is looked up once from the first report's patient id and
                // reused for every report in the message.
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));


                //保存数据
                //  处理字段
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    // Each report is normalized, tagged with data type "1" for lab (imaging uses
                    // "2", microbiology "3"), then saved into the accumulators.
                    commonLisReportVOS.forEach(commonReport -> {
                        processCommonLisVO(commonReport, dto);
                        commonReport.setDataType("1");
                        this.saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }
                //lis特殊处理：项目名称前拼接项目编号
                if ("100027".equals(this.hospitalCode)) {
                    // For hospital 100027 each item's full name gets its item number prefixed, for
                    // example number "A01" and name "GLU" become "A01GLU"; items missing either
                    // value are left unchanged.
                    if (CollectionUtil.isNotEmpty(checkItems)) {
                        checkItems.forEach(chkitmdata -> {
                            if (chkitmdata.getITEMNO() != null && chkitmdata.getITEMFNAME() != null) {
                                chkitmdata.setITEMFNAME(chkitmdata.getITEMNO() + chkitmdata.getITEMFNAME());
                            }
                        });
                    }
                }

                // Runs after all reports are saved; the list is known to be non-empty here, which
                // updateLastReportTime relies on.
                updateLastReportTime(commonLisReportVOS, dto);

            } else if (DataTypeEnum.PACS.getCode().equals(dto.getType())) {
                logger.info("处理pacs数据^dto:{}", dto);
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                //有的时候数据为空
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(this.hospitalCode)
                        .parsePacsReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                //用消息中的患者姓名和身份证号补全报告
                if ("100023".equals(this.hospitalCode)) {
                    // Hospital 100023 overwrites each report's name and ID card number with the
                    // message's values; this loop runs before the emptiness check, so a null parse
                    // result throws here and the row is marked bad.
                    for (CommonLisReportVO ss : commonLisReportVOS) {
                        ss.setPatientName(dto.getPatientName());
                        ss.setIdCardNumber(dto.getIdCardNumber());
                    }

                }

                // An empty imaging parse is not marked as error as lab and microbe are; it skips
                // saving and falls through to the ok status.
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                    logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));


                    //保存数据
                    //  处理字段
                    if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                        commonLisReportVOS.forEach(commonReport -> {
                            processCommonLisVO(commonReport, dto);
                            commonReport.setDataType("2");
                            this.saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                        });
                    }

                    updateLastReportTime(commonLisReportVOS, dto);

                    // Only hospital 100089 also forwards imaging pictures, after the reports and
                    // report time are saved.
                    if ("100089".equals(this.hospitalCode)) {
                        savePacsImage2Ccrm(commonLisReportVOS);
                    }
                }

            } else if (DataTypeEnum.MICROBE.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                //有的时候数据为空
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseMicrobeReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.MICROBE.getCode()));
                // Same early exit as the lab branch: nothing parsed marks the row as error and
                // skips the ok status.
                if (CollectionUtils.isEmpty(commonLisReportVOS)){
                    this.saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;

                }
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));


                //保存数据
                //  处理字段
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {
                        processCommonLisVO(commonReport, dto);
                        commonReport.setDataType("3");
                        this.saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }
                updateLastReportTime(commonLisReportVOS, dto);

            } else if (DataTypeEnum.HIS_PERSONNEL.getCode().equals(dto.getType())) {
                // The parse result is discarded; any persistence happens inside the parser, and
                // the row is then marked ok.
                ApiUtils.getMqDataParser(this.hospitalCode).parseHisPersonnel(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
            }
            // Reached only when a branch finished without an early return or exception.
            this.saveDataReceiveMapper.putReturnXmlStatusOk(dto.getDbId());
        } catch (Exception e) {
            // If this status update itself throws, the exception leaves process instead of being
            // caught.
            this.saveDataReceiveMapper.putReturnXmlStatusBad(dto.getDbId());
            // The second placeholder receives the stack trace array rather than a formatted trace;
            // printStackTrace below writes the full trace to standard error.
            logger.error("错误信息：{},错误堆栈:{}", e.getMessage(), e.getStackTrace());
            e.printStackTrace();
        }
        return true;
    }

    //更新关联时间表
    private void updateLastReportTime(List<CommonLisReportVO> commonLisReportVOS, DataQueueMessageDTO dto) {
        //推送方式获取的数据不更新时间
        if (DataGetMethodEnum.PUSH.getCode().equals(interfaceConfigUtil.dateGetMethdoByDataType(dto.getType()))) {
            // Only pulled data types track a report time; pushed types leave the associated time
            // table untouched.
            return;
        }
        //更新关联表的最大时间
        CommonLisReportVO vo = commonLisReportVOS.stream()
                .max(Comparator.comparing(CommonLisReportVO::getInspectionReportTime,
                        Comparator.nullsFirst(Comparator.naturalOrder()))).get();
        // The maximum is taken over the raw time strings with nulls lowest, and an empty string
        // sorts below any non-empty one, so a blank maximum means every report lacks a time; get()
        // cannot fail because callers pass non-empty lists.
        if (StringUtils.isBlank(vo.getInspectionReportTime())) {
            return;
        }
        // The string must match yyyy-MM-dd HH:mm:ss exactly; otherwise parsing throws and process
        // marks the row bad even though the reports were already saved.
        LocalDateTime maxReportTime = LocalDateTime.parse(vo.getInspectionReportTime(), TIME_FORMATTER);
        // The lookup key is the data type, the chosen report's ID card number and this identifier
        // derived from the interface configuration.
        String uniqueIdentifier = interfaceConfigUtil.getUniqueIdentifierByInterfaceParam(dto.getType(), vo);
        AssociatedTime associatedTime = associatedTimeMapper.queryByDataTypeAndCredentialNumberAndUniqueIdentifier(dto.getType(), vo.getIdCardNumber(),
                uniqueIdentifier);
        // With no row yet, a new one is built with the maximum time and inserted; the log records
        // the insert count.
        if (associatedTime == null) {
            associatedTime = associatedTimeService.init(vo.getIdCardNumber(), uniqueIdentifier, dto.getType(), maxReportTime);
            logger.info("associated_time`表新增:{}条数据", associatedTimeMapper.insert(associatedTime));
        } else {
            LocalDateTime lastReportTime = DateUtil.toLocalDateTime(associatedTime.getReportTime());
            // The stored time only moves forward: it is replaced when absent or earlier, so a
            // stored 10:00:00 against a new maximum of 09:00:00 leaves the row unchanged.
            if (lastReportTime == null || maxReportTime.isAfter(lastReportTime)) {
                // After the report-keyed update, a second update uses the message's ID card number
                // with its medical card number in the identifier position, and only when the first
                // condition held.
                logger.info("`associated_time`表成功更新:{}条数据", associatedTimeMapper.updateReportTime(dto.getType(),
                        vo.getIdCardNumber(), uniqueIdentifier, maxReportTime));
                //同时按就诊卡号更新时间
                associatedTimeMapper.updateReportTime(dto.getType(),
                        dto.getIdCardNumber(), dto.getMedicalCardNumber(), maxReportTime);
            }
        }

    }

}
