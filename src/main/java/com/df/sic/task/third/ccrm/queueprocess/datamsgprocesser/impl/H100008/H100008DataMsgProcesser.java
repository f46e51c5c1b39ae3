/*
 * Consumes one queued data message: it loads the stored raw payload by the message's database id,
 * picks a branch by the message type, parses the payload with the hospital-specific MQ parser and
 * writes the results through HisService or report-saving helpers inherited from
 * AbstractDataMsgProcesser. The lab, imaging and microbe branches share one pipeline. That
 * pipeline resolves a CCRM patient from the first report, then normalises and saves each report
 * while filling shared report and item lists. It then pushes those lists to CCRM and advances the
 * stored last-report time. The stored row is marked ok, bad or error depending on how the branch
 * ends, and optional StopWatch timing is driven by a configuration flag.
 */
package com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.H100008;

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
import com.df.sic.task.third.ccrm.utils.TimeUnit;
import com.df.spi.hospital.api.common.util.StringUtils;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;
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

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * Spring bean that handles every message type listed in the branches of process; shared state such
 * as hospitalCode and saveDataReceiveMapper comes from the superclass.
 */
@Service
public class H100008DataMsgProcesser extends AbstractDataMsgProcesser {
    private static final Logger logger = LoggerFactory.getLogger(H100008DataMsgProcesser.class);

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
     * Defaults to false when the property is absent; when false no StopWatch is created and each
     * TimeUnit call gets a null watch together with the false flag.
     */
    @Value("${dfinfo.timeLog.lis:false}")
    private Boolean lisTimeLog;

    /**
     * Report times must match this pattern exactly; a mismatch makes LocalDateTime.parse in
     * updateLastReportTime throw, which reaches the catch in process and marks the row bad.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public boolean process(DataQueueMessageDTO dto) {
        try {
            // Left null unless timing is enabled; the same watch is reused, started and stopped
            // around each timed step below.
            StopWatch timeWatch = null;
            if (lisTimeLog) {
                timeWatch = new StopWatch();
            }

            logger.info("准备处理数据_0001^dto:{}", dto);
            TimeUnit.startWatch(timeWatch, lisTimeLog, "查询dataRecevice数据" + dto.getType());
            // The payload is looked up by the message's dbId; every branch parses this same string
            // and the status updates at the end target the same id.
            String respondXml = saveDataReceiveMapper.queryReturnXmlById(dto.getDbId());
            TimeUnit.stopWatch(timeWatch, lisTimeLog);
            // Branches are matched by type code; a type matching none of them does no parsing or
            // saving and still falls through to the ok status below.
            if (DataTypeEnum.HIS_BASE.getCode().equals(dto.getType())) {
                List<PatientInfoVO> patientInfoVOS = new ArrayList<>();
                patientInfoVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseHisBaseReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < patientInfoVOS.size(); i++) {
                    // Records are saved one by one; an exception on one skips the rest and sends
                    // control to the catch, which marks the row bad.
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
                // Runs before the registration loop below because it blanks barcodeCardNumber on
                // each registration; base info is derived first so the registration save no longer
                // carries that value.
                patientRegistrationInfoVOS.stream().forEach(vo -> {
                    //复制vo里的字段 放入新的VO中
                    PatientInfoVO patientInfoVO = new PatientInfoVO();
                    patientInfoVO.setPatientId(vo.getPatientId());
                    patientInfoVO.setPatientName(vo.getPatientName());
                    patientInfoVO.setMedicalCardNumber(vo.getMedicalCardNumber());
                    patientInfoVO.setCredentialNumber(vo.getCredentialNumber());
                    patientInfoVO.setPhone(vo.getPhone());
                    patientInfoVO.setGender(vo.getGender());
                    patientInfoVO.setBirthday(vo.getBirthday());
                    //将出生地 设置给住址
                    patientInfoVO.setBirthplace(vo.getBarcodeCardNumber());
                    patientInfoVO.setDwellingAddress(vo.getBarcodeCardNumber());
                    vo.setBarcodeCardNumber("");//挂号信息里 出生地置空避免保存挂号时保存出生地字段
                    // A failing base-info save is only logged, so registration records are still
                    // saved and the row can still end as ok.
                    try {
                        //基本表添加新的VO
                        hisService.savePatientBaseInfo(patientInfoVO);
                        logger.info("保存挂号信息时保存基本信息成功^MedicalCardNumber:{}", patientInfoVO.getMedicalCardNumber());

                    } catch (Exception e) {
                        logger.error("保存挂号信息时保存基本信息失败^:msg:{},err:{}", e.getMessage(), e.getStackTrace());
                    }

                });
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
                logger.debug("处理药品信息^data:{}", respondXml);
                medicineVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseMedicineReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                // Medicines are saved as one list in a single call, unlike the per-record loops
                // above.
                hisService.saveMedicineInfoList(medicineVOS);
            } else if (DataTypeEnum.LIS.getCode().equals(dto.getType())) {
                //Lis报告用
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                TimeUnit.startWatch(timeWatch, lisTimeLog, "调用解析器解析Lis数据");
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parseLisReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                TimeUnit.stopWatch(timeWatch, lisTimeLog);
                // An empty or null lab result marks the row error and returns at once, skipping
                // the ok status at the end.
                if (CollectionUtils.isEmpty(commonLisReportVOS)) {
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                TimeUnit.startWatch(timeWatch, lisTimeLog, "查询CCRMPatientInfo");
                // The patient is resolved once from the first report's patientId, and that single
                // result is shared by every report in this message.
                CCRMPatientInfo ccrmPatientInfo = this.getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                TimeUnit.stopWatch(timeWatch, lisTimeLog);
                logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                //lis数据保存到中台数据库
                TimeUnit.startWatch(timeWatch, lisTimeLog, "保存解析数据到中台数据库");
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    // Each report is normalised against the message, tagged "1" for lab (PACS uses
                    // "2", microbe "3") and saved, which also appends its rows to checkReports and
                    // checkItems.
                    commonLisReportVOS.forEach(commonReport -> {
                        this.processCommonLisVO(commonReport, dto);
                        commonReport.setDataType("1");
                        this.saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }
                TimeUnit.stopWatch(timeWatch, lisTimeLog);
                //项目名称前拼接项目代码
                if ("100027".equals(hospitalCode) && CollectionUtil.isNotEmpty(checkItems)) {
                    checkItems.forEach(chkitmdata -> {
                        if (chkitmdata.getITEMNO() != null && chkitmdata.getITEMFNAME() != null) {
                            chkitmdata.setITEMFNAME(chkitmdata.getITEMNO() + chkitmdata.getITEMFNAME());
                        }
                    });
                }
                //报告数据保存到CCRM数据库
                TimeUnit.startWatch(timeWatch, lisTimeLog, "保存Lis数据到CCRM数据库" + checkItems.size() + "条");
                // Sends the accumulated reports and items for the message's patcod in one call
                // after all reports are processed.
                savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                TimeUnit.stopWatch(timeWatch, lisTimeLog);
                TimeUnit.startWatch(timeWatch, lisTimeLog, "修改报告时间");
                // Runs last, after the CCRM save, so a failure there leaves the time watermark
                // unchanged.
                updateLastReportTime(commonLisReportVOS, dto);
                TimeUnit.stopWatch(timeWatch, lisTimeLog);
            } else if (DataTypeEnum.PACS.getCode().equals(dto.getType())) {
                logger.info("处理pacs数据^dto:{}", dto);
                //pacs报告用
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                TimeUnit.startWatch(timeWatch, lisTimeLog, "调用解析器解析Pacs数据");
                // Unlike the lab branch, an empty PACS result does not mark the row error; nothing
                // is saved and the row still ends as ok.
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parsePacsReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                TimeUnit.stopWatch(timeWatch, lisTimeLog);
                //姓名和身份证号取队列里的数据
                if ("100023".equals(hospitalCode)) {
                    for (CommonLisReportVO ss : commonLisReportVOS) {
                        ss.setPatientName(dto.getPatientName());
                        ss.setIdCardNumber(dto.getIdCardNumber());
                    }
                }
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {

                    TimeUnit.startWatch(timeWatch, lisTimeLog, "查询CCRMPatientInfo");
                    CCRMPatientInfo ccrmPatientInfo = this.getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                    logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                    TimeUnit.stopWatch(timeWatch, lisTimeLog);

                    //pacs数据保存到中台数据库
                    TimeUnit.startWatch(timeWatch, lisTimeLog, "保存Pacs数据到中台数据库");
                    if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                        commonLisReportVOS.forEach(commonReport -> {
                            this.processCommonLisVO(commonReport, dto);
                            commonReport.setDataType("2");
                            this.saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                        });
                    }

                    TimeUnit.stopWatch(timeWatch, lisTimeLog);
                    //报告数据保存到CCRM数据库
                    TimeUnit.startWatch(timeWatch, lisTimeLog, "保存Pacs数据到CCRM数据库");
                    savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                    TimeUnit.stopWatch(timeWatch, lisTimeLog);
                    // Here the time update runs before the image save, so it is already stored
                    // even if saving images then throws.
                    updateLastReportTime(commonLisReportVOS, dto);

                    //保存pacs影像信息
                    TimeUnit.startWatch(timeWatch, lisTimeLog, "修改报告时间");
                    // Images are saved from the same parsed report list after the report rows have
                    // gone to CCRM.
                    savePacsImage2Ccrm(commonLisReportVOS);
                    TimeUnit.stopWatch(timeWatch, lisTimeLog);

                }
            } else if (DataTypeEnum.NON_PHARMACEUTICAL.getCode().equals(dto.getType())) {
                logger.debug("处理非药品信息^data:{}", respondXml);
                List<SDNonPharmaceuticalVO> noPharmVOS = ApiUtils.getMqDataParser(hospitalCode).parseNonPharmaceutical(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));
                hisService.saveSDNoPharDict(noPharmVOS);
            } else if (DataTypeEnum.MICROBE.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                // Microbe reports follow the lab flow without timing and without the
                // hospital-specific item renaming.
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parseMicrobeReport(dto.getType(), respondXml, getInterfaceConfig(DataTypeEnum.MICROBE.getCode()));
                // As with lab data, an empty result marks the row error and returns without
                // reaching the ok status.
                if (CollectionUtils.isEmpty(commonLisReportVOS)) {
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                CCRMPatientInfo ccrmPatientInfo = this.getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(), dto);
                logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {
                        this.processCommonLisVO(commonReport, dto);
                        commonReport.setDataType("3");
                        this.saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }
                //报告数据保存到CCRM数据库
                savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                updateLastReportTime(commonLisReportVOS, dto);
            } else if (DataTypeEnum.HIS_PERSONNEL.getCode().equals(dto.getType())) {
                // Only the parser is invoked here; this method saves nothing for personnel data.
                ApiUtils.getMqDataParser(hospitalCode).parseHisPersonnel(dto.getType(), respondXml, getInterfaceConfig(dto.getType()));

            }

            //没有任何异常时标识为处理成功
            saveDataReceiveMapper.putReturnXmlStatusOk(dto.getDbId());
            // Emits the timing summary for this message when timing is enabled; PACS and lab steps
            // both feed the same watch.
            TimeUnit.print(timeWatch, lisTimeLog, "[LIS耗时统计:]解析单个lis报告处理" + dto.getType(), logger);
        } catch (Exception e) {
            // Any exception from loading, parsing or saving marks the row bad; the method still
            // returns true.
            saveDataReceiveMapper.putReturnXmlStatusBad(dto.getDbId());
            logger.error("错误信息：{},错误堆栈:{}", e.getMessage(), e.getStackTrace());
        }
        return true;
    }


    /**
     * Keeps a last-report-time watermark per data type, ID card number and unique identifier,
     * presumably so pull-based fetching can continue from the newest report. It needs a non-empty
     * list, which every caller ensures before calling.
     */
    private void updateLastReportTime(List<CommonLisReportVO> commonLisReportVOS, DataQueueMessageDTO dto) {
        // 推送方式不更新报告时间
        if (DataGetMethodEnum.PUSH.getCode().equals(interfaceConfigUtil.dateGetMethdoByDataType(dto.getType()))) {
            return;
        }

        // Picks the report whose inspectionReportTime string is greatest, with nulls sorted first.
        // Fixed-width zero-padded "yyyy-MM-dd HH:mm:ss" strings sort by text in time order, so the
        // text maximum is the latest time. A null wins only when every report's time is null.
        CommonLisReportVO vo = commonLisReportVOS.stream().max(Comparator.comparing(CommonLisReportVO::getInspectionReportTime, Comparator.nullsFirst(Comparator.naturalOrder()))).get();
        // A blank winning time means no report carries a usable time, so nothing is written.
        if (StringUtils.isBlank(vo.getInspectionReportTime())) {
            return;
        }
        LocalDateTime maxReportTime = LocalDateTime.parse(vo.getInspectionReportTime(), TIME_FORMATTER);
        // The identifier is derived from the interface configuration for this type and the chosen
        // report, and together with the type and the report's ID card number it keys the watermark
        // row.
        String uniqueIdentifier = interfaceConfigUtil.getUniqueIdentifierByInterfaceParam(dto.getType(), vo);
        AssociatedTime associatedTime = associatedTimeMapper.queryByDataTypeAndCredentialNumberAndUniqueIdentifier(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier);
        // 如果associated_time不存在，则进行插入，反之，进行更新
        if (associatedTime == null) {
            // A missing row is created with the newest report time as its starting value.
            associatedTime = associatedTimeService.init(vo.getIdCardNumber(), uniqueIdentifier, dto.getType(), maxReportTime);
            //新增的逻辑
            logger.info("associated_time`表新增:{}条数据", associatedTimeMapper.insert(associatedTime));
        } else {
            // The stored time is converted so it can be compared with the parsed one; the null
            // check below covers a row without a stored time.
            LocalDateTime lastReportTime = DateUtil.toLocalDateTime(associatedTime.getReportTime());
            // Only a strictly later time is written, so an equal or older report never moves the
            // watermark back. For example, if the stored time is 10:00:00 that day and the newest
            // report is 09:00:00, no update runs.
            if (lastReportTime == null || maxReportTime.isAfter(lastReportTime)) {
                logger.info("`associated_time`表成功更新:{}条数据", associatedTimeMapper.updateReportTime(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier, maxReportTime));
                // A second update writes the same time under the queue message's ID card number,
                // using its medical card number as the identifier; this happens only on the update
                // path, not after an insert.
                associatedTimeMapper.updateReportTime(dto.getType(), dto.getIdCardNumber(), dto.getMedicalCardNumber(), maxReportTime);
            }
        }
    }
}
