/*
 * Loads a stored raw message by its database id and turns it into hospital records according to
 * its data type, using the parser that ApiUtils returns for this processor's hospital code. Plain
 * HIS types are parsed into value objects and handed to HisService one by one, or as one list for
 * medicines. LIS, PACS and microbe reports share one flow: resolve the patient from the first
 * report, prepare and store each report while collecting check lists and items, push the collected
 * batch in a single call, then advance the report time kept in associated_time. The stored
 * message's status ends as Ok, Error or Bad, or is left untouched when a microbe report has no
 * usable patient.
 */
package com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.H1000132;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean whose hospitalCode, saveDataReceiveMapper and patientMapper are inherited fields
 * used throughout process.
 */
@Service
public class H1000132DataMsgProcesser extends AbstractDataMsgProcesser {

    private static final Logger log = LoggerFactory.getLogger(H1000132DataMsgProcesser.class);
    @Resource
    private MedicationAdviceMapper medicationAdviceMapper;
    @Autowired
    private AssociatedTimeMapper associatedTimeMapper;
    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;
    /**
     * Receives every parsed HIS record except LIS, PACS and microbe reports.
     */
    @Autowired
    private HisService hisService;
    @Autowired
    private AssociatedTimeService associatedTimeService;
    /**
     * Matches the fixed-width inspection report time text that updateLastReportTime parses into a
     * LocalDateTime.
     */
    private final static DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");


    /**
     * Returns true on every path, including failures, so the outcome is recorded only through the
     * stored status. Any exception from parsing, saving or updating report times marks the row
     * Bad.
     */
    @Override
    public boolean process(DataQueueMessageDTO dto) {
        try {
            // The raw XML comes from the database row named by dbId, not from the queue message,
            // so one row feeds every branch below.
            String respondXml = saveDataReceiveMapper.queryReturnXmlById(dto.getDbId());
            if (DataTypeEnum.HIS_BASE.getCode().equals(dto.getType())) {
                List<PatientInfoVO> patientInfoVOS = new ArrayList<>();
                // Each parsed patient is saved separately; an exception partway leaves earlier
                // patients saved and marks the whole row Bad.
                patientInfoVOS.addAll(ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseHisBaseReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < patientInfoVOS.size(); i++) {
                    hisService.savePatientBaseInfo(patientInfoVOS.get(i));
                }

            } else if (DataTypeEnum.HIS_MEDICAL_RECORD.getCode().equals(dto.getType())) {
                List<ClinicMedicRecordVO> clinicMedicRecordVOS = new ArrayList<>();
                clinicMedicRecordVOS.addAll(ApiUtils.getMqDataParser(this.hospitalCode)
                        .parsePatientRecordMr(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));

                for (int i = 0; i < clinicMedicRecordVOS.size(); i++) {
                    hisService.savePatientMedicalRecord(clinicMedicRecordVOS.get(i));
                }

            } else if (DataTypeEnum.HIS_REGISTER.getCode().equals(dto.getType())) {
                List<PatientRegistrationInfoVO> patientRegistrationInfoVOS = new ArrayList<>();
                patientRegistrationInfoVOS.addAll(ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseHisRegReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));

                for (int i = 0; i < patientRegistrationInfoVOS.size(); i++) {
                    // Registrations are saved through the visit-number variant of the HisService
                    // save.
                    hisService.savePatientRegisterationInfoByVisitNumber(patientRegistrationInfoVOS.get(i));
                }

            } else if (DataTypeEnum.HIS_MEDICATION_ADVICE.getCode().equals(dto.getType())) {
                List<MedicationAdviceVO> medicationAdviceVOS = new ArrayList<>();
                medicationAdviceVOS.addAll(ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseMedicationAdviceInfo(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));

                for (int i = 0; i < medicationAdviceVOS.size(); i++) {
                    hisService.saveMedicationAdviceInfo(medicationAdviceVOS.get(i));
                }

            } else if (DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode().equals(dto.getType())) {
                List<MedicalExaminationVO> medicalExaminationVOS = new ArrayList<>();
                medicalExaminationVOS.addAll(ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseMedicalExaminationInfo(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));

                for (int i = 0; i < medicalExaminationVOS.size(); i++) {
                    hisService.saveMedicalExaminationInfo(medicalExaminationVOS.get(i));
                }

            } else if (DataTypeEnum.MEDICINE.getCode().equals(dto.getType())) {
                List<MedicineVO> medicineVOS = new ArrayList<>();
                medicineVOS.addAll(ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseMedicineReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                // Medicines are saved as one list rather than one call per record.
                hisService.saveMedicineInfoList(medicineVOS);

            } else if (DataTypeEnum.LIS.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                // The interface config is looked up with the LIS code directly rather than the
                // message type.
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseLisReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                // An empty parse marks the row Error and returns early, so the Ok status at the
                // end is not written for this message.
                if (CollectionUtil.isEmpty(commonLisReportVOS)) {
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                // The patient is resolved once from the first report's patient id and reused for
                // every report, so all reports in one message are treated as belonging to the same
                // patient.
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                log.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {

                        // Each report is prepared before the data type is set and before it is
                        // stored; the store appends to checkReports and checkItems, which fill as
                        // the loop runs.
                        this.processCommonLisVO(commonReport, dto);

                        commonReport.setDataType("1");
                        this.saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }

                // The whole batch collected above is sent in one call keyed by the message's
                // patcod.
                this.savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);

                // 更新`associated_time`表的报告时间
                updateLastReportTime(commonLisReportVOS, dto);
            } else if (DataTypeEnum.PACS.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(this.hospitalCode)
                        .parsePacsReport(
                                dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                // Only for that hospital code, the name and ID card number on every parsed PACS
                // report are replaced with those carried by the queue message.
                if ("100023".equals(this.hospitalCode)) {
                    for (CommonLisReportVO ss:commonLisReportVOS){
                        ss.setPatientName(dto.getPatientName());
                        ss.setIdCardNumber(dto.getIdCardNumber());
                    }

                }
                // Unlike LIS and microbe, an empty PACS parse skips saving but falls through and
                // still marks the row Ok.
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                    log.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                    if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                        commonLisReportVOS.forEach(commonReport -> {

                            this.processCommonLisVO(commonReport, dto);

                            commonReport.setDataType("2");
                            this.saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                        });
                    }
                    this.savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);

                    // 更新`associated_time`表的报告时间
                    updateLastReportTime(commonLisReportVOS, dto);
                }

            } else if (DataTypeEnum.MICROBE.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(this.hospitalCode)
                        .parseMicrobeReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.MICROBE.getCode()));

                if (CollectionUtil.isEmpty(commonLisReportVOS)) {
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }

                String patientId = commonLisReportVOS.get(0).getPatientId();
                // When several patient rows share the id, the last one in the returned list is
                // used.
                List<PatientInfoVO> patientInfoVOS = patientMapper.selectPatientListByPatientId(patientId);
                PatientInfoVO patientInfoVO = CollectionUtil.isEmpty(patientInfoVOS) ? null : patientInfoVOS.get(patientInfoVOS.size() - 1);
                log.info("patientInfoVO is {}", patientInfoVO);
                // A missing patient or blank medical card number ends processing with true but
                // writes no status, so the row keeps whatever status it had before.
                if (patientInfoVO == null || patientInfoVO.getMedicalCardNumber() == null || patientInfoVO.getMedicalCardNumber().isEmpty()) {
                    log.error("patientInfoVO is null please check the data effectiveness");
                    return true;
                }
                String medicalCardNumber = patientInfoVO.getMedicalCardNumber();
                // Every microbe report gets the medical card number from the patient row,
                // overwriting whatever the parser set.
                commonLisReportVOS.stream().forEach(commonLisReportVO
                        -> {
                    commonLisReportVO.setMedicalCardNumber(medicalCardNumber);
                });

                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                log.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {

                        this.processCommonLisVO(commonReport, dto);

                        commonReport.setDataType("3");
                        this.saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }

                this.savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);

                // 更新`associated_time`表的报告时间
                updateLastReportTime(commonLisReportVOS, dto);
            }
            // Reached only by branches that did not return early and threw nothing, including
            // types that match no branch.
            saveDataReceiveMapper.putReturnXmlStatusOk(dto.getDbId());
        } catch (Exception e) {
            saveDataReceiveMapper.putReturnXmlStatusBad(dto.getDbId());
            log.error("H100049错误信息：{},错误堆栈:{}", e.getMessage(), e.getStackTrace());
        }
        return true;
    }

    /**
     * Keeps associated_time at the newest inspection report time seen for this data type, ID card
     * number and unique identifier. Callers pass a non-empty list; messages received by push are
     * ignored entirely.
     */
    private void updateLastReportTime(List<CommonLisReportVO> commonLisReportVOS, DataQueueMessageDTO dto) {
        // 推数据，不需要更新时间
        if (DataGetMethodEnum.PUSH.getCode().equals(interfaceConfigUtil.dateGetMethdoByDataType(dto.getType()))) {
            return;
        }

        // 取最大的 `commonReport.inspectionReportTime`
        CommonLisReportVO vo = commonLisReportVOS.stream()
                .max(Comparator.comparing(CommonLisReportVO::getInspectionReportTime, Comparator.nullsFirst(Comparator.naturalOrder()))).get();
        LocalDateTime maxReportTime = LocalDateTime.parse(vo.getInspectionReportTime(), TIME_FORMATTER);

        // The unique identifier is derived from the report holding the newest time, and that same
        // report's ID card number is used in the lookup and the updates.
        String uniqueIdentifier = interfaceConfigUtil.getUniqueIdentifierByInterfaceParam(dto.getType(), vo);
        AssociatedTime associatedTime = associatedTimeMapper.queryByDataTypeAndCredentialNumberAndUniqueIdentifier(
                dto.getType(),
                vo.getIdCardNumber(),
                uniqueIdentifier);
        // With no existing row, a new one is built with the newest time and inserted, and the log
        // records the number of rows inserted.
        if (associatedTime == null) {
            associatedTime = associatedTimeService.init(vo.getIdCardNumber(), uniqueIdentifier, dto.getType(),
                    maxReportTime);
            // 新增
            log.info("associated_time`表新增:{}条数据", associatedTimeMapper.insert(associatedTime));
        } else {
            // 更新
            LocalDateTime lastReportTime = DateUtil.toLocalDateTime(associatedTime.getReportTime());
            // The stored time only moves forward: an equal or older newest time leaves both rows
            // untouched, while a null stored time is always overwritten.
            if (lastReportTime == null || maxReportTime.isAfter(lastReportTime)) {
                // 更新 调用接口要素的时间
                log.info("`associated_time`表成功更新:{}条数据", associatedTimeMapper.updateReportTime(
                        dto.getType(),
                        vo.getIdCardNumber(),
                        uniqueIdentifier,
                        maxReportTime));
                // 更新 人的时间
                associatedTimeMapper.updateReportTime(dto.getType(), dto.getIdCardNumber(),
                        dto.getMedicalCardNumber(), maxReportTime);
            }
        }
    }
}
