/*
 * Processes one queued data message: loads the stored response XML by the message's database id
 * and parses it with the hospital's MQ parser according to the message type. Base patient info is
 * saved record by record. For LIS, PACS and microbe reports, each parsed report may have its
 * patient identifiers replaced with one from the HIS mapper. Each report is then processed, tagged
 * and written locally, and its report and item lists are collected. Those lists are then passed to
 * savePacsAndReport2Ccrm, and the last report time is recorded for pulled data. The receive
 * record's status ends as ok, error or bad, and process returns true on every path.
 */
package com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser.impl.H100059;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONUtil;

import com.df.sic.task.third.ccrm.domain.dao.dfsic.AssociatedTimeMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.HisMapper;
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
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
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
 * @description: 数据消息处理
 */
@Service
public class H100059DataMsgProcesser extends AbstractDataMsgProcesser {

    private static final Logger logger = LoggerFactory.getLogger(H100059DataMsgProcesser.class);

    @Resource
    private MedicationAdviceMapper medicationAdviceMapper;

    /**
     * Reads, inserts and updates associated_time rows keyed by data type, credential number and
     * unique identifier, holding the latest report time seen.
     */
    @Autowired
    private AssociatedTimeMapper associatedTimeMapper;

    /**
     * Tells whether a data type is pushed or pulled, and builds the unique identifier for a
     * report.
     */
    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;

    @Autowired
    private HisService hisService;

    @Autowired
    private AssociatedTimeService associatedTimeService;

    @Autowired
    private HisMapper hisMapper;

    /**
     * Report times must match this pattern exactly. Any other shape makes LocalDateTime.parse
     * throw, and process catches that and marks the record bad.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public boolean process(DataQueueMessageDTO dto) {
        try {

            logger.info("准备处理数据_0001^dto:{}", dto);
            String respondXml = saveDataReceiveMapper.queryReturnXmlById(dto.getDbId());
            // A type matching none of the branches parses nothing but still reaches the ok status
            // below.
            if(DataTypeEnum.HIS_BASE.getCode().equals(dto.getType())){
                List<PatientInfoVO> patientInfoVOS = new ArrayList<>();
                // The parser is chosen by hospitalCode. Patients are saved in list order, and a
                // failure partway leaves earlier ones saved and marks the record bad.
                patientInfoVOS.addAll(ApiUtils.getMqDataParser(hospitalCode).parseHisBaseReport(dto.getType(), respondXml, getInterfaceConfig(dto.getType())));
                for (int i = 0; i < patientInfoVOS.size(); i++) {
                    hisService.savePatientBaseInfo(patientInfoVOS.get(i));
                }
            } else if (DataTypeEnum.LIS.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parseLisReport(dto.getType(),respondXml,getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                // Returning here skips the ok status at the end, so an empty parse leaves the
                // record marked error rather than ok.
                if(CollectionUtils.isEmpty(commonLisReportVOS)){
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                // The lookup uses only the first report's patient id, so every report in the
                // message is handled as belonging to that patient.
                List<String> ids = hisMapper.getPatientInfo(commonLisReportVOS.get(0).getPatientId());
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(),dto);

                logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                // Always true at this point, since an empty list has already returned.
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {

                        // Only the first id returned is used, and it overwrites the patient id,
                        // medical card number and id card number alike.
                        if (CollectionUtils.isNotEmpty(ids) && StringUtils.isNotEmpty(ids.get(0))){
                            commonReport.setPatientId(ids.get(0));
                            commonReport.setMedicalCardNumber(ids.get(0));
                            commonReport.setIdCardNumber(ids.get(0));
                        }
                        processCommonLisVO(commonReport, dto);
                        // The data type code marks the report's origin: "1" here, "2" for PACS and
                        // "3" for microbe.
                        commonReport.setDataType("1");
                        // This call fills the shared checkReports and checkItems lists, which are
                        // only sent on after every report has been saved.
                        saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }

                // updateLastReportTime must run after this point, because it reads the id card
                // numbers the loop may have replaced.
                savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                // 更新最后拉取时间
                updateLastReportTime(commonLisReportVOS, dto);
            } else if (DataTypeEnum.PACS.getCode().equals(dto.getType())) {

                logger.info("处理pacs数据^dto:{}", dto);
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();

                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parsePacsReport(dto.getType(),respondXml,getInterfaceConfig(DataTypeEnum.PACS.getCode()));

                // Unlike the LIS and microbe branches, an empty PACS result is not marked error;
                // it falls through to the ok status.
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    List<String> ids = hisMapper.getPatientInfo(commonLisReportVOS.get(0).getPatientId());
                    CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(),dto);

                    logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                    if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                        commonLisReportVOS.forEach(commonReport -> {

                            if (CollectionUtils.isNotEmpty(ids) && StringUtils.isNotEmpty(ids.get(0))){
                                commonReport.setPatientId(ids.get(0));
                                commonReport.setMedicalCardNumber(ids.get(0));
                                commonReport.setIdCardNumber(ids.get(0));
                            }

                            processCommonLisVO(commonReport, dto);
                            commonReport.setDataType("2");
                            saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                        });
                    }
                    savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                    // 更新最后拉取时间
                    updateLastReportTime(commonLisReportVOS, dto);
                }
            } else if (DataTypeEnum.MICROBE.getCode().equals(dto.getType())) {
                ArrayList<CHKLSTDATA> checkReports = new ArrayList<>();
                ArrayList<CHKITMDATA> checkItems = new ArrayList<>();
                List<CommonLisReportVO> commonLisReportVOS = ApiUtils.getMqDataParser(hospitalCode).parseMicrobeReport(dto.getType(),respondXml,getInterfaceConfig(DataTypeEnum.MICROBE.getCode()));
                // As with LIS, an empty microbe result marks the record error and returns before
                // the ok status.
                if(CollectionUtils.isEmpty(commonLisReportVOS)){
                    saveDataReceiveMapper.putReturnXmlStatusError(dto.getDbId());
                    return true;
                }
                List<String> ids = hisMapper.getPatientInfo(commonLisReportVOS.get(0).getPatientId());
                CCRMPatientInfo ccrmPatientInfo = getCCRMPatientInfo(commonLisReportVOS.get(0).getPatientId(),dto);
                logger.info("CCRMPatientInfo参数：{}", JSONUtil.toJsonPrettyStr(ccrmPatientInfo));
                if (CollectionUtil.isNotEmpty(commonLisReportVOS)) {
                    commonLisReportVOS.forEach(commonReport -> {

                        if (CollectionUtils.isNotEmpty(ids) && StringUtils.isNotEmpty(ids.get(0))){
                            commonReport.setPatientId(ids.get(0));
                            commonReport.setMedicalCardNumber(ids.get(0));
                            commonReport.setIdCardNumber(ids.get(0));
                        }

                        processCommonLisVO(commonReport, dto);
                        commonReport.setDataType("3");
                        saveCommlisVo2DfsicDb(commonReport, ccrmPatientInfo, checkReports, checkItems);
                    });
                }
                savePacsAndReport2Ccrm(dto.getPatcod(), checkReports, checkItems);
                // 更新最后拉取时间
                updateLastReportTime(commonLisReportVOS, dto);
            }

            // Reached only when no branch returned early and nothing threw.
            saveDataReceiveMapper.putReturnXmlStatusOk(dto.getDbId());
        } catch (Exception e) {
            // Any exception in parsing, lookup, saving or time parsing lands here. The record is
            // marked bad, and the exception does not propagate.
            saveDataReceiveMapper.putReturnXmlStatusBad(dto.getDbId());
            logger.error("错误信息：{},错误堆栈:{}", e.getMessage(), e.getStackTrace());
        }
        return true;
    }
    /**
     * Records the newest report time of a pulled batch so later pulls have a reference point.
     * Callers reach it only with a non-empty list, so the max below always finds an element.
     */
    private void updateLastReportTime(List<CommonLisReportVO> commonLisReportVOS, DataQueueMessageDTO dto) {
        // Pushed data keeps no pull watermark, so nothing is stored for it.
        if (DataGetMethodEnum.PUSH.getCode().equals(interfaceConfigUtil.dateGetMethdoByDataType(dto.getType())))
        {
            return;
        }
        // 从检查列表找出最大的报告时间作为最后拉取时间
        CommonLisReportVO vo = commonLisReportVOS.stream().max(Comparator.comparing(CommonLisReportVO::getInspectionReportTime, Comparator.nullsFirst(Comparator.naturalOrder()))).get();
        // A blank maximum means no report carried a time, so no watermark is written.
        if (StringUtils.isBlank(vo.getInspectionReportTime())) {
            return;
        }
        LocalDateTime maxReportTime = LocalDateTime.parse(vo.getInspectionReportTime(), TIME_FORMATTER);
        String uniqueIdentifier = interfaceConfigUtil.getUniqueIdentifierByInterfaceParam(dto.getType(), vo);
        // The row is found by the chosen report's id card number, which may be the HIS id written
        // in during processing.
        AssociatedTime associatedTime = associatedTimeMapper.queryByDataTypeAndCredentialNumberAndUniqueIdentifier(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier);
        // 没有即创建，成功后继续运行
        if (associatedTime == null) {
            // A missing row is created already holding this batch's maximum time, so no comparison
            // is needed.
            associatedTime = associatedTimeService.init(vo.getIdCardNumber(), uniqueIdentifier, dto.getType(), maxReportTime);
            logger.info("associated_time`表新增:{}条数据", associatedTimeMapper.insert(associatedTime));
        } else {
            // 得到本次拉取的最大检查时间和上次拉取的最后一条检查报告时间进行比较
            LocalDateTime lastReportTime = DateUtil.toLocalDateTime(associatedTime.getReportTime());
            // A row is only moved forward. For example, a stored 10:00:00 is replaced by 11:30:00,
            // but a batch maxing at 09:00:00 or 10:00:00 leaves it unchanged.
            if (lastReportTime == null || maxReportTime.isAfter(lastReportTime)) {
                // 更新
                logger.info("`associated_time`表成功更新:{}条数据", associatedTimeMapper.updateReportTime(dto.getType(), vo.getIdCardNumber(), uniqueIdentifier, maxReportTime));
                // A second update targets the row keyed by the message's own id card number, with
                // its medical card number in the unique identifier position. Those values can
                // differ from the report's after id substitution, so this may touch a different
                // row.
                associatedTimeMapper.updateReportTime(dto.getType(), dto.getIdCardNumber(), dto.getMedicalCardNumber(), maxReportTime);
            }
        }
    }



}
