/*
 * Base for processors that turn one data-queue message into stored records. Its helpers fill in
 * missing patient identifiers from the message or from patient records. They write inspection
 * reports to the dfsic tables, then copy reports, items and PACS image links into the CCRM
 * inspection tables. Two lists, filled by saveCommlisVo2DfsicDb, carry the collected reports and
 * items to savePacsAndReport2Ccrm. rollbackAndMarkBad expects a Spring-managed transaction to be
 * running.
 */
package com.df.sic.task.third.ccrm.queueprocess.datamsgprocesser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.TransactionTemplate;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.dao.ccrmlis.CHKITMDATAMapper;
import com.df.sic.task.third.ccrm.domain.dao.ccrmlis.CHKLSTDATAMapper;
import com.df.sic.task.third.ccrm.domain.dao.ccrmlis.CHKURLDATAMapper;
import com.df.sic.task.third.ccrm.domain.dao.ccrmlis.PATIFINFMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.CommonsMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SavePatientMapper;
import com.df.sic.task.third.ccrm.domain.entity.CCRMPatientInfo;
import com.df.sic.task.third.ccrm.domain.entity.CHKITMDATA;
import com.df.sic.task.third.ccrm.domain.entity.CHKLSTDATA;
import com.df.sic.task.third.ccrm.domain.entity.CHKURLDATA;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.service.SavePatientService;
import com.df.sic.task.third.ccrm.utils.CreateIdByUUID;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

import cn.hutool.core.collection.CollectionUtil;

/**
 * 第三方信息的数据消息处理器: data 队列中的一条消息指向 data_receive 中的一份报文, 由各医院的处理器解析入库
 */
public abstract class AbstractDataMsgProcesser {
    private static final Logger logger = LoggerFactory.getLogger(AbstractDataMsgProcesser.class);

    /**
     * Used by rollbackAndMarkBad to flag the data_receive row as failed.
     */
    @Autowired
    protected SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    protected SavePatientMapper patientMapper;

    @Autowired
    protected SavePatientService savePatientService;

    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;

    @Autowired
    private CommonsMapper lisReportMapper;

    /**
     * Needed to run the failure mark in its own transaction, apart from the one being rolled back.
     */
    @Autowired
    private PlatformTransactionManager transactionManager;

    @Autowired
    private CHKLSTDATAMapper chklstdataMapper;

    @Autowired
    private CHKITMDATAMapper chkitmdataMapper;

    @Autowired
    private PATIFINFMapper patifinfMapper;

    @Autowired
    private CHKURLDATAMapper chkurldataMapper;

    @Value("${hospital.code}")
    protected String hospitalCode;

    /**
     * 消息处理逻辑，各医院自行实现
     */
    public boolean process(DataQueueMessageDTO dto) {
        // Does nothing and reports success unless a subclass overrides it.
        return true;
    }

    /**
     * 获取指定类型的接口配置
     */
    protected InterfaceConfig getInterfaceConfig(String type) {
        return interfaceConfigUtil.getInterfaceConfig(type);
    }

    /**
     * 根据patientId和消息拿到对应基础信息: CCRM 患者编号取自消息, 证件号与就诊卡号消息中没有时取自患者基础信息
     */
    protected CCRMPatientInfo getCCRMPatientInfo(String patientId, DataQueueMessageDTO dto) {
        CCRMPatientInfo info = new CCRMPatientInfo();
        info.setId(patientId);
        info.setCcrmPatcod(dto.getPatcod());
        info.setMedicalCardNumber(dto.getMedicalCardNumber());
        info.setIdCardNumber(dto.getIdCardNumber());
        // The patient table is queried only when there is a patient id and at least one number is
        // missing. Numbers already present in the message are never overwritten. For example, a
        // message carrying only an ID card number gets the medical card number from the first
        // matching record. If no record is found, the blanks stay blank.
        if (StringUtils.isNotBlank(patientId) && (StringUtils.isBlank(info.getMedicalCardNumber()) || StringUtils.isBlank(info.getIdCardNumber()))) {
            List<PatientInfoVO> patients = patientMapper.selectPatientListByPatientId(patientId);
            if (CollectionUtil.isNotEmpty(patients)) {
                if (StringUtils.isBlank(info.getMedicalCardNumber())) {
                    info.setMedicalCardNumber(patients.get(0).getMedicalCardNumber());
                }
                if (StringUtils.isBlank(info.getIdCardNumber())) {
                    info.setIdCardNumber(patients.get(0).getCredentialNumber());
                }
            }
        }
        return info;
    }

    /**
     * 事务中的处理失败时: 回滚本条消息已写入的数据, 并在新事务中把报文标记为处理失败
     */
    protected void rollbackAndMarkBad(DataQueueMessageDTO dto) {
        // Throws if no transaction is active, so this must be called inside a transactional
        // method; the outer transaction then rolls back when it ends instead of committing.
        TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        TransactionTemplate markBad = new TransactionTemplate(transactionManager);
        markBad.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        // REQUIRES_NEW suspends the doomed transaction, so this status update commits even though
        // everything else written for the message is discarded.
        markBad.executeWithoutResult(status -> saveDataReceiveMapper.putReturnXmlStatusBad(dto.getDbId()));
    }

    /**
     * 处理医院定制化: 报告类型 (1 LIS, 2 PACS, 3 微生物) 与缺少的患者信息由消息补全, 每个检验项目带上所属报告号
     */
    protected void processCommonLisVO(CommonLisReportVO commonReport, DataQueueMessageDTO dto) {
        if (StringUtils.isBlank(commonReport.getDataType())) {
            // If the message type matches none of the three codes, dataType stays blank.
            for (DataTypeEnum type : new DataTypeEnum[]{DataTypeEnum.LIS, DataTypeEnum.PACS, DataTypeEnum.MICROBE}) {
                if (type.getCode().equals(dto.getType())) {
                    commonReport.setDataType(type.getValue());
                }
            }
        }
        if (StringUtils.isBlank(commonReport.getIdCardNumber())) {
            commonReport.setIdCardNumber(dto.getIdCardNumber());
        }
        if (StringUtils.isBlank(commonReport.getMedicalCardNumber())) {
            commonReport.setMedicalCardNumber(dto.getMedicalCardNumber());
        }
        if (StringUtils.isBlank(commonReport.getPatientName())) {
            commonReport.setPatientName(dto.getPatientName());
        }
        if (commonReport.getReportResultList() != null) {
            // Each result gets the report's id, so the results inserted later can be linked back
            // to their report.
            commonReport.getReportResultList().forEach(result -> result.setInspectionReportId(commonReport.getInspectionReportId()));
        }
    }

    /**
     * 检验检查报告存入 dfsic 库(已存在则更新), 同时收集要写入 CCRM 的报告与项目
     */
    protected void saveCommlisVo2DfsicDb(CommonLisReportVO commonReport, CCRMPatientInfo ccrmPatientInfo,
                                         ArrayList<CHKLSTDATA> checkReports, ArrayList<CHKITMDATA> checkItems) {
        // Upserts the report by its inspection report id.
        if (CollectionUtil.isNotEmpty(lisReportMapper.selectLisReport(commonReport.getInspectionReportId()))) {
            lisReportMapper.updateLisReport(commonReport);
        } else {
            lisReportMapper.insertLisReport(commonReport);
        }
        // Appends to the caller's lists rather than writing to CCRM, so several reports can be
        // collected and written in one batch.
        checkReports.add(new CHKLSTDATA(ccrmPatientInfo, commonReport));
        if (CollectionUtil.isNotEmpty(commonReport.getReportResultList())) {
            // Results are replaced only when the new list is non-empty; an empty or null list
            // leaves any earlier results for this report in place.
            lisReportMapper.deleteReportResult(commonReport.getInspectionReportId());
            commonReport.getReportResultList().forEach(result -> checkItems.add(new CHKITMDATA(commonReport, result)));
            lisReportMapper.insertReportResult(commonReport.getReportResultList());
        }
        logger.info("检验检查单存储完成,报告ID:{},项目数:{}", commonReport.getInspectionReportId(),
                commonReport.getReportResultList() == null ? 0 : commonReport.getReportResultList().size());
    }

    /**
     * 报告与项目写入 CCRM 检验库(按报告号先删后插), 并标记该患者报告已更新
     */
    protected void savePacsAndReport2Ccrm(String patcod, List<CHKLSTDATA> checkReports, List<CHKITMDATA> checkItems) {
        if (CollectionUtil.isNotEmpty(checkReports)) {
            // Distinct report numbers keep the delete list short when several entries share a
            // TESTNO.
            List<String> testNos = checkReports.stream().map(CHKLSTDATA::getTESTNO).distinct().collect(Collectors.toList());
            // Items are deleted before their reports, and both go before the insert, so a re-sent
            // report replaces its old rows instead of duplicating them.
            chkitmdataMapper.batchDelete(testNos);
            chklstdataMapper.batchDelete(testNos);
            chklstdataMapper.batchInsert(checkReports);
        }
        // Items are inserted even when checkReports is empty, in which case no old items were
        // deleted first.
        if (CollectionUtil.isNotEmpty(checkItems)) {
            chkitmdataMapper.batchInsert(checkItems);
        }
        if (StringUtils.isNotBlank(patcod)) {
            // Flags the CCRM patient as having updated reports; skipped when there is no CCRM
            // patient code.
            patifinfMapper.reportUpdated(patcod);
        }
        logger.info("CCRM检验库写入报告{}份,项目{}条,患者:{}", checkReports.size(), checkItems.size(), patcod);
    }

    /**
     * PACS 影像写入 CCRM 检验库 CHKURLDATA: 报告的影像地址(多幅以逗号分隔)按序号各一行, 按报告号先删后插
     */
    protected void savePacsImage2Ccrm(List<CommonLisReportVO> commonLisReportVOS) {
        List<String> testNos = new ArrayList<>();
        List<CHKURLDATA> images = new ArrayList<>();
        // One timestamp is shared by every image row written in this call.
        String updateTime = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        for (CommonLisReportVO report : commonLisReportVOS) {
            // Reports without an image URL are skipped entirely, so any image rows they already
            // have are not deleted.
            if (StringUtils.isBlank(report.getImageUrl())) {
                continue;
            }
            testNos.add(report.getInspectionReportId());
            int subNo = 0;
            // Sub-numbers count only non-blank entries. For example, "a.jpg,, b.jpg" splits into
            // "a.jpg", "" and " b.jpg", giving rows 1 "a.jpg" and 2 "b.jpg".
            for (String url : report.getImageUrl().split(",")) {
                if (StringUtils.isBlank(url)) {
                    continue;
                }
                CHKURLDATA image = new CHKURLDATA();
                image.setID(CreateIdByUUID.createId());
                image.setTESTNO(report.getInspectionReportId());
                image.setIMGSUBNO(String.valueOf(++subNo));
                image.setIMGCODE(report.getInspectionReportCode());
                image.setIMGURL(url.trim());
                image.setUPDTIM(updateTime);
                images.add(image);
            }
        }
        // Deletes all existing image rows for the collected report numbers before inserting, so
        // re-processing a report renumbers its images from 1.
        if (!testNos.isEmpty()) {
            chkurldataMapper.batchDelete(testNos);
        }
        if (!images.isEmpty()) {
            chkurldataMapper.batchInsert(images);
        }
        logger.info("CCRM检验库写入PACS影像{}幅,报告数:{}", images.size(), testNos.size());
    }
}
