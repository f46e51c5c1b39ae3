/*
 * Processes one queued data message: it loads the stored raw response by id, parses it with the
 * parser chosen for `hospitalCode` and the message type, and saves the parsed records. HIS base
 * info, medical records, registrations, medication advice, examinations, medicine dictionaries and
 * frozen payments go to `hisService` or `embPaymentRecordService`. LIS, PACS and microbe reports
 * share one path: look up the patient once, normalize each report, gather check-list and
 * check-item rows, save them, then record the newest report time in the associated-time table. The
 * stored record is marked OK on success and error for an empty LIS or microbe parse, and any
 * exception goes to `rollbackAndMarkBad`.
 */
package com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl;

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
import com.df.sic.task.third.ccrm.domain.entity.freezing.EmbPaymentRecord;
import com.df.sic.task.third.ccrm.enums.DataGetMethodEnum;
import com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.AbstractDataMsgProcesser;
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
 * @description 通用数据处理
 */
@Service
public class CommonDataMsgProcesser extends AbstractDataMsgProcesser {

    private static final Logger logger = LoggerFactory.getLogger(CommonDataMsgProcesser.class);
    @Resource
    private MedicationAdviceMapper medicationAdviceMapper;


    /**
     * Read and written only by updateLastReportTime, keyed by data type, ID card number and a
     * unique identifier.
     */
    @Autowired
    private AssociatedTimeMapper associatedTimeMapper;
    /**
     * Tells updateLastReportTime whether a data type is pushed or pulled, and builds the unique
     * identifier for the associated-time row.
     */
    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;
    /**
     * Persistence target for every HIS branch except personnel, which saves nothing here.
     */
    @Autowired
    private HisService hisService;

    /**
     * Builds a new associated-time row when none exists for the key.
     */
    @Autowired
    private AssociatedTimeService associatedTimeService;

    /**
     * Receives one payment record per frozen-payment message.
     */
    @Autowired
    EmbPaymentRecordService embPaymentRecordService;

    /**
     * Must match the inspection report time strings; a string in another shape throws
     * DateTimeParseException inside updateLastReportTime, which reaches the catch in process and
     * marks the message bad.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"); // 指定时间格式

    /**
     * Returns true on every path, including failures; the outcome is recorded in the stored
     * record's status rather than in the return value.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean process(DataQueueMessageDTO dto) {
        try {
            logger.debug("准备处理数据_0001^dto:{}", dto);
            //处理消息内容
            //从数据库中获取完整报文
            String respondXml = null;
            // Every branch parses this same string, loaded from the stored receive record named by
            // `dto.getDbId()` rather than taken from the DTO.
            respondXml = saveDataReceiveMapper.queryReturnXmlById(dto.getDbId());
            // Dispatch on the message type code; a type matching no branch saves nothing but still
            // falls through to the OK status update.
            if (DataTypeEnum.HIS_BASE.getCode().equals(dto.getType())) {
                List<PatientInfoVO> patientInfoVOS = new ArrayList<>();//调用HIS数据处理
                // Each parsed patient is saved separately, so one failing save aborts the rest and
                // sends the message to the catch block.
                patientInfoVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseHisBaseReport(dto.getType(), respondXml, this.getInterfaceConfig(dto.getType())));
                for (int i = 0; i < patientInfoVOS.size(); i++) {
                    hisService.savePatientBaseInfo(patientInfoVOS.get(i));
                }
            } else if (DataTypeEnum.HIS_MEDICAL_RECORD.getCode().equals(dto.getType())) {
                List<ClinicMedicRecordVO> clinicMedicRecordVOS = new ArrayList<>();
                logger.debug("获取到的队列中的数据为^respondXml:{}", respondXml);

                clinicMedicRecordVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parsePatientRecordMr(dto.getType(), respondXml, this.getInterfaceConfig(dto.getType())));
                for (int i = 0; i < clinicMedicRecordVOS.size(); i++) {
                    hisService.savePatientMedicalRecord(clinicMedicRecordVOS.get(i));
                }
            } else if (DataTypeEnum.HIS_REGISTER.getCode().equals(dto.getType())) {
                List<PatientRegistrationInfoVO> patientRegistrationInfoVOS = new ArrayList<>();//调用HIS数据处理
                patientRegistrationInfoVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseHisRegReport(dto.getType(), respondXml, this.getInterfaceConfig(dto.getType())));
                for (int i = 0; i < patientRegistrationInfoVOS.size(); i++) {
                    // Registrations are saved one at a time through the visit-number save method.
                    hisService.savePatientRegisterationInfoByVisitNumber(patientRegistrationInfoVOS.get(i));
                }
            } else if (DataTypeEnum.HIS_MEDICATION_ADVICE.getCode().equals(dto.getType())) {

                List<MedicationAdviceVO> medicationAdviceVOS = new ArrayList<>();
                medicationAdviceVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicationAdviceInfo(dto.getType(), respondXml, this.getInterfaceConfig(dto.getType())));
                for (int i = 0; i < medicationAdviceVOS.size(); i++) {
                    MedicationAdviceVO medicationAdviceVO = medicationAdviceVOS.get(i);
                    hisService.saveMedicationAdviceInfo(medicationAdviceVO);
                }
            } else if (DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode().equals(dto.getType())) {
                List<MedicalExaminationVO> medicalExaminationVOS = new ArrayList<>();
                medicalExaminationVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicalExaminationInfo(dto.getType(), respondXml, this.getInterfaceConfig(dto.getType())));
                for (int i = 0; i < medicalExaminationVOS.size(); i++) {
                    hisService.saveMedicalExaminationInfo(medicalExaminationVOS.get(i));
                }
            } else if (DataTypeEnum.MEDICINE.getCode().equals(dto.getType())) {
                List<MedicineVO> medicineVOS = new ArrayList<>();
                medicineVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicineReport(dto.getType(), respondXml, this.getInterfaceConfig(dto.getType())));
                // Unlike the other HIS branches, the whole medicine list is passed to the
                // dictionary save in a single call.
                hisService.saveSDFYDict(medicineVOS);
            } else if (DataTypeEnum.LIS.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parseLisReport(dto.getType(), respondXml, this.getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                // An empty LIS parse is marked as an error and returns at once, which also keeps
                // updateLastReportTime from being called with an empty list.
                if (CollectionUtils.isEmpty(commonLisReportVOS)) {
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                // The patient is looked up once, from the first report's patient id, and that same
                // patient info is used for every report in the message.
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                logger.info("CCRMPatientInfo参数：{}",JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {
                        processCommonLisVO(commonReport, dto);
                        // The label "1" (PACS uses "2", microbe "3") tells the shared save method
                        // which kind of report it stores; it is set after processCommonLisVO has
                        // run on the report.
                        commonReport.setDataType("1");
                        this.saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }
                //收费名称拼接
                if ("100027".equals(hospitalCode) && CollectionUtil.isNotEmpty(checkItems)) {
                    // When `hospitalCode` equals 100027, the item number is prefixed onto the item
                    // name, and only when both are non-null; for example ITEMNO "A1" and ITEMFNAME
                    // "X" become "A1X".
                    checkItems.forEach(chkitmdata -> {
                        if (chkitmdata.getITEMNO() != null && chkitmdata.getITEMFNAME() != null) {
                            chkitmdata.setITEMFNAME(chkitmdata.getITEMNO() + chkitmdata.getITEMFNAME());
                        }
                    });
                }
                // The check-list and check-item rows gathered by the loop above are saved together
                // in one call, after all reports have been handled.
                savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                updateLastReportTime(commonLisReportVOS, dto);
            } else if (DataTypeEnum.PACS.getCode().equals(dto.getType())) {
                logger.info("处理pacs数据^dto:{}", dto);
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parsePacsReport(dto.getType(), respondXml, this.getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                // When `hospitalCode` equals 100023, patient name and ID card number on every
                // parsed report are overwritten with the values carried in the queue message.
                if("100023".equals(hospitalCode)){
                    for(CommonLisReportVO ss:commonLisReportVOS){
                        ss.setPatientName(dto.getPatientName());
                        ss.setIdCardNumber(dto.getIdCardNumber());
                    }
                }
                // Unlike LIS and microbe, an empty PACS parse is not marked as an error; nothing
                // is saved and the message still ends with OK status.
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                    logger.info("CCRMPatientInfo参数：{}",JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                    if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                        commonLisReportVOS.forEach(commonReport -> {
                            processCommonLisVO(commonReport, dto);
                            commonReport.setDataType("2");
                            this.saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                        });
                    }
                    savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                    updateLastReportTime(commonLisReportVOS,dto);

                    //该医院额外保存PACS影像
                    if ("100089".equals(this.hospitalCode)) {
                        // When `hospitalCode` equals 100089, PACS images are saved as an extra
                        // step, after the reports and the report time.
                        this.savePacsImage2Ccrm(commonLisReportVOS);
                    }
                }
            } else if (DataTypeEnum.MICROBE.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parseMicrobeReport(dto.getType(), respondXml, this.getInterfaceConfig(DataTypeEnum.MICROBE.getCode()));
                // An empty microbe parse is marked as an error and returns before any patient
                // lookup or save.
                if (CollectionUtils.isEmpty(commonLisReportVOS)) {
                    //异常直接return
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                logger.info("CCRMPatientInfo参数：{}",JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {
                        processCommonLisVO(commonReport, dto);
                        commonReport.setDataType("3");
                        this.saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }
                savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                updateLastReportTime(commonLisReportVOS, dto);
            } else if(DataTypeEnum.HIS_PERSONNEL.getCode().equals(dto.getType())){
                // The parser call is the only action for personnel messages; any value it returns
                // is not used here.
                ApiUtils.getMqDataParser(hospitalCode).parseHisPersonnel(dto.getType(), respondXml, this.getInterfaceConfig(dto.getType()));

            }else if(DataTypeEnum.FROZEN_PAYMENT.getCode().equals(dto.getType())){
                // The parsed payment is copied field by field into a new record, with the parsed
                // ID card going into `womNum` and the name into `womName`, and is then inserted
                // once.
                FrozenPaymentRecordVO frozenPaymentRecordVO = ApiUtils.getMqDataParser(hospitalCode).parseFrozenPayment(dto.getType(), respondXml, this.getInterfaceConfig(dto.getType()));
                EmbPaymentRecord embPaymentRecord = new EmbPaymentRecord();
                embPaymentRecord.setWomName(frozenPaymentRecordVO.getName());
                embPaymentRecord.setPayDate(frozenPaymentRecordVO.getPayDate());
                embPaymentRecord.setTimeUnit(frozenPaymentRecordVO.getTimeUnit());
                embPaymentRecord.setDuration(frozenPaymentRecordVO.getDuration());
                embPaymentRecord.setWomNum(frozenPaymentRecordVO.getIdCard());
                embPaymentRecord.setPayAmt(frozenPaymentRecordVO.getPayAmt());
                embPaymentRecordService.inserEmbPaymentRecord(embPaymentRecord);
            }

            //修改状态为成功
            saveDataReceiveMapper.putReturnXmlStatusOk(dto.getDbId());
        } catch (Exception e) {
            //修改状态为失败
            rollbackAndMarkBad(dto);
            logger.error("错误信息：{},错误堆栈:{}", e.getMessage(), e.getStackTrace());
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Keeps, per data type, ID card and unique identifier, the newest inspection report time seen.
     * Callers must pass a non-empty list, because the `max(...).get()` below throws on an empty
     * one.
     */
    private void updateLastReportTime(List<CommonLisReportVO> commonLisReportVOS,DataQueueMessageDTO dto){
        // Pushed data types do not track a latest report time, so only pulled data reaches the
        // lookup below.
        if (DataGetMethodEnum.PUSH.getCode().equals(interfaceConfigUtil.dateGetMethdoByDataType(dto.getType()))) {
            //推送不管理数据上报最新时间
            return;
        }

        // The report times are compared as strings, with null first, so any report with a time
        // beats one without. In the yyyy-MM-dd HH:mm:ss format, string order equals time order.
        // For times null, T1 and a later T2, the report with T2 is chosen.
        CommonLisReportVO vo = commonLisReportVOS.stream().max(Comparator.comparing(CommonLisReportVO::getInspectionReportTime, Comparator.nullsFirst(Comparator.naturalOrder()))).get();
        // If the chosen time is blank, every report lacked a usable time, so nothing is recorded.
        // Otherwise the chosen time is parsed with TIME_FORMATTER.
        if (StringUtils.isBlank(vo.getInspectionReportTime())) {
            return;
        }
        // 解析时间字符串
        LocalDateTime maxReportTime = LocalDateTime.parse(vo.getInspectionReportTime(), TIME_FORMATTER);

        //关系表更新reportTime:使用身份证号、业务类别(dataType)、唯一标识符进行关联
        String uniqueIdentifier = interfaceConfigUtil.getUniqueIdentifierByInterfaceParam(dto.getType(), vo);

        // The key combines the message type, the chosen report's ID card number and the identifier
        // built from that report; if no row exists, one is created with the parsed maximum time.
        AssociatedTime associatedTime = associatedTimeMapper.queryByDataTypeAndCredentialNumberAndUniqueIdentifier(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier);
        if (associatedTime == null) {
            associatedTime = associatedTimeService.init(vo.getIdCardNumber(), uniqueIdentifier, dto.getType(), maxReportTime);
            logger.info("associated_time`表新增:{}条数据", associatedTimeMapper.insert(associatedTime));
        } else {
            // A previous time that converts to null counts as older, so the stored time is
            // replaced.
            LocalDateTime lastReportTime = DateUtil.toLocalDateTime(associatedTime.getReportTime());
            // The stored time only moves forward: an equal or earlier maximum leaves the row
            // unchanged.
            if (lastReportTime == null || maxReportTime.isAfter(lastReportTime)) {
                // This update is keyed by the chosen report's ID card and unique identifier, and
                // its row count is logged.
                logger.info("`associated_time`表成功更新:{}条数据", associatedTimeMapper.updateReportTime(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier, maxReportTime));
                // A second update with the same time is keyed by the message's own ID card number
                // and medical card number.
                associatedTimeMapper.updateReportTime(dto.getType(), dto.getIdCardNumber(), dto.getMedicalCardNumber(), maxReportTime);
            }
        }
    }
}
