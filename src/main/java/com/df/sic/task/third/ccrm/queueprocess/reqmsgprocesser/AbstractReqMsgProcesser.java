/*
 * Base class for per-hospital handlers that fetch a patient's LIS, PACS and MICROBE reports from a
 * hospital's remote interface and forward them through JMS queues. A query is first built by
 * prepareParms, which takes patient identifiers from the pushed patient record or from a BaseQuery
 * and picks a report date window from the AssociatedTime table, inserting a row the first time a
 * patient and data type pair is seen. One of the commCallProcess or hXXXCallProcess variants then
 * calls the remote caller that ApiUtils returns for hospitalCode, passing the InterfaceConfig
 * found by type, and merges the report lists. putDataToMq saves each result as a DataReceive row
 * and, when that insert reports one row, publishes a small JSON message carrying the row id.
 * getReqMsgProcesserByHospitalCode finds the hospital-specific subclass bean by a class naming
 * convention and caches it in the shared processer field.
 */
package com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.df.sic.common.util.date.DateUtils;
import com.df.sic.task.third.ccrm.domain.dao.ccrm.CCRMPatientInfoMapper;
import com.df.sic.task.third.ccrm.domain.dao.ccrmlis.PATIFINFMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.AssociatedTimeMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.HisMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.PatientRegistrationInfoMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SavePatientMapper;
import com.df.sic.task.third.ccrm.domain.entity.AssociatedTime;
import com.df.sic.task.third.ccrm.domain.entity.PATIFINF;
import com.df.sic.task.third.ccrm.domain.entity.PatientsBasicInfo;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.ReqQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.AssociatedTimeService;
import com.df.sic.task.third.ccrm.service.NacosConfigService;
import com.df.sic.task.third.ccrm.utils.CreateIdByUUID;
import com.df.sic.task.third.ccrm.utils.DfsicMQMsgSender;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.domain.common.dto.ReportData;
import com.df.spi.hospital.domain.common.query.BaseQuery;
import com.df.spi.hospital.domain.common.query.CommonLisReportQuery;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.util.ApiUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.jms.Queue;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.jms.core.JmsMessagingTemplate;

/**
 * 第三方信息的请求消息处理器
 *
 */
public abstract class AbstractReqMsgProcesser {
    private static final Logger logger = LoggerFactory.getLogger(AbstractReqMsgProcesser.class);

    @Autowired
    protected JmsMessagingTemplate jmsMessagingTemplate;

    @Autowired
    protected SaveDataReceiveMapper saveDataReceiveMapper;

    /**
     * mq消息发送
     */
    @Autowired
    protected DfsicMQMsgSender producer;

    /**
     * Default data queue: the String-list putDataToMq always sends here, and the ReportData
     * putDataToMq sends here when the request's system name equals the CCRM code.
     */
    @Autowired
    @Qualifier("dfsic.dataqueue")
    protected Queue queue;

    @Autowired
    @Qualifier("dfsic.smsQueue")
    protected Queue smsQueue;

    /**
     * Queue that the ReportData putDataToMq uses for every request whose system name is not the
     * CCRM code.
     */
    @Autowired
    @Qualifier("dfsic.sivfDataQueue")
    protected Queue sivfQueue;

    @Autowired
    protected PATIFINFMapper patifinfMapper;
    @Autowired
    protected CCRMPatientInfoMapper ccrmMapper;

    @Autowired
    protected SavePatientMapper patientMapper;

    @Autowired
    protected PatientRegistrationInfoMapper patientRegistrationInfoMapper;

    /**
     * Source of the InterfaceConfig list that getInterfaceConfig searches on every remote call, so
     * configuration is re-read for each lookup rather than held in this class.
     */
    @Autowired
    protected NacosConfigService nacosConfigService;

    /**
     * Holds one row per data type, credential number and unique identifier; its report time sets
     * where the next query window starts, and a missing row is inserted by prepareParms.
     */
    @Autowired
    protected AssociatedTimeMapper associatedTimeMapper;

    @Autowired
    protected HisMapper hisMapper;

    /**
     * Maps a data type plus a BaseQuery to the unique identifier used as the AssociatedTime key in
     * prepareParms(BaseQuery, String).
     */
    @Autowired
    private InterfaceConfigUtil configUtil;

    /**
     * Builds the initial AssociatedTime row that prepareParms(BaseQuery, String) inserts when none
     * exists yet.
     */
    @Autowired
    private AssociatedTimeService associatedTimeService;

    /**
     * Hospital code from configuration; it selects the remote caller through ApiUtils and supplies
     * the class name used by getReqMsgProcesserByHospitalCode.
     */
    @Value("${hospital.code}")
    protected String hospitalCode;

    /**
     * Cache filled by getReqMsgProcesserByHospitalCode; once it is non-null that method returns it
     * without looking at its argument again.
     */
    AbstractReqMsgProcesser processer;

    @Autowired
    private ApplicationContext context;

    /**
     * Shared pattern for every report start and end date sent to the remote interfaces;
     * DateTimeFormatter is immutable, so one static instance can be used by all threads.
     */
    protected static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 消息处理逻辑，各医院自行实现
     *
     * @param msg
     * @return
     */
    public boolean process(ReqQueueMessageDTO msg) {
        // Base behaviour reports every message as handled without doing any work;
        // hospital-specific subclasses are expected to override this.
        return true;
    }

    /**
     * 获取指定类型的接口配置
     */
    protected InterfaceConfig getInterfaceConfig(String type) {
        // Linear search that returns the first config whose type equals the requested code, or
        // null when none matches; that null is then passed straight into the remote report call.
        List<InterfaceConfig> configs = nacosConfigService.getInterfaceConfigs();
        for (InterfaceConfig config : configs) {
            if (config.getType().equals(type)) {
                return config;
            }
        }
        return null;
    }

    /**
     * For each payload string, a fresh UUID-based id is written first so that the queue message
     * can point at the stored row instead of carrying the payload itself; an empty list sends
     * nothing.
     */
    protected void putDataToMq(String hospitalCode, ReqQueueMessageDTO reqMsg, String type, List<String> datas) {
        for (String data : datas) {
            DataReceive recData = new DataReceive();
            String id = CreateIdByUUID.createId();
            recData.setId(id);
            recData.setHospitalCode(hospitalCode);
            recData.setResponseContent(data);
            recData.setType(type);
            recData.setCreateTime(new Date());
            recData.setUpdateTime(new Date());
            // The message is sent only when exactly one row was inserted; any other count logs a
            // warning and skips that item, and the loop moves on to the next string.
            int flag = saveDataReceiveMapper.insertData(recData);
            if (flag == 1) {
                DataQueueMessageDTO dto = new DataQueueMessageDTO();
                dto.setDbId(recData.getId());
                dto.setType(type);
                dto.setPatcod(reqMsg.getPatcod());
                dto.setSystemName(reqMsg.getSystemName());
                // The DTO is serialised through fastjson's toJSON and then toString, so consumers
                // receive a JSON object with dbId, type, patcod and systemName.
                Object o = JSONArray.toJSON(dto);
                producer.sendMessage(queue, o.toString());
            } else {
                logger.warn("数据插入失败");
            }
        }
    }


    /**
     * 短信数据向消息队列中插入
     * @param smsQueueMessageDTO
     */
    public void putDataToMq(List<SmsQueueMessageDTO> smsQueueMessageDTO) {
    }

    /**
     * Same store-then-notify flow as the String overload, but the type comes from each ReportData,
     * and the message also carries the medical card number, id card number and patient name from
     * the request.
     */
    protected void putDataToMq(String hospitalCode, ReqQueueMessageDTO reqMsg, List<ReportData> datas) {
        for (ReportData data : datas) {
            DataReceive recData = new DataReceive();
            String id = CreateIdByUUID.createId();
            recData.setId(id);
            recData.setHospitalCode(hospitalCode);
            recData.setResponseContent(data.getData());
            recData.setType(data.getType());
            recData.setCreateTime(new Date());
            recData.setUpdateTime(new Date());
            int flag = saveDataReceiveMapper.insertData(recData);
            if (flag == 1) {
                DataQueueMessageDTO dto = new DataQueueMessageDTO();
                dto.setDbId(recData.getId());
                dto.setType(data.getType());
                dto.setPatcod(reqMsg.getPatcod());
                dto.setSystemName(reqMsg.getSystemName());
                dto.setMedicalCardNumber(reqMsg.getMedicalCardNumber());
                dto.setIdCardNumber(reqMsg.getIdCardNumber());
                dto.setPatientName(reqMsg.getPatientName());
                Object o = JSONArray.toJSON(dto);
                try {
                    // Routing depends only on the system name: a value equal to the CCRM code goes
                    // to queue; any other value, null included, goes to sivfQueue.
                    producer.sendMessage(DFSystemEnum.CCRM.getCode().equals(reqMsg.getSystemName()) ? queue : sivfQueue,o.toString());
                }catch (Exception e){
                    logger.error("向mq插入数据出现错误^msg:{},err:{}",e.getMessage(),e.getStackTrace());
                    // The send failure is rethrown after logging, so the loop stops: rows and
                    // messages for earlier items remain, the current row is saved without a
                    // message, and later items are not processed.
                    throw e;
                }
            } else {
                logger.warn("数据插入失败");
            }
        }
    }

    /**
     * 查询
     * @param patientInfo 数据库(数据湖)患者信息
     * @param ccrmPatientInfo ccrm(orthanc)推送的患者信息
     * @param dataType 数据类型
     * @return
     */
    protected List<ReportData> commCallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType) {
        // LIS-only call; unlike most variants it catches every exception, so any failure in
        // building the query or in the remote call turns into an empty list.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            // The LIS InterfaceConfig is used whatever the dataType argument is; dataType only
            // affects the AssociatedTime lookup inside prepareParms.
            return ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
        }catch (SdkException e){
            logger.error("接口异常: {},err:{}",e.getMessage(),e.getStackTrace());
        } catch (Exception e) {
            logger.error("接口异常: {},err:{}",e.getMessage(),e.getStackTrace());
        }
        return Collections.emptyList();
    }

    /**
     * lis pacs 调用
     * @param patientInfo 数据库(数据湖)患者信息
     * @param ccrmPatientInfo ccrm(orthanc)推送的患者信息
     * @param dataType 数据类型
     * @return
     */
    protected List<ReportData> h100023CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Runs LIS then PACS with the same query and date window; an SdkException from either call
        // discards both results, and other exception types propagate to the caller.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            // PACS results are appended to the list object that the LIS call returned, so the LIS
            // reports come first in the returned list.
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * lis pacs 调用（pacs查询近一年）
     * @param patientInfo 数据库(数据湖)患者信息
     * @param ccrmPatientInfo ccrm(orthanc)推送的患者信息
     * @param dataType 数据类型
     * @return
     */
    protected List<ReportData> h100014CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // LIS uses the window chosen by prepareParms, while PACS gets a copy of the query whose
        // start date is reset to one year before now.
        try {
            CommonLisReportQuery lisQuery = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            CommonLisReportQuery pacsQuery = new CommonLisReportQuery();
            // Copying into a separate query object keeps the PACS start-date change from altering
            // the LIS query; all other fields, including the end date, stay the same in both.
            BeanUtil.copyProperties(lisQuery,pacsQuery);
            LocalDateTime lastYear = LocalDateTime.now().plusYears(-1);
            // For example, if the stored report time would start LIS three days back, PACS still
            // starts exactly one year before the moment of this call.
            pacsQuery.setReportStartDate(TIME_FORMATTER.format(lastYear));
            logger.info("开始调用接口lis: {}", JSONUtil.toJsonPrettyStr(lisQuery));
            logger.info("开始调用接口pacs: {}", JSONUtil.toJsonPrettyStr(pacsQuery));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(lisQuery, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(pacsQuery, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * lis pacs 调用（pacs查询近一年）
     * @param patientInfo 数据库(数据湖)患者信息
     * @param ccrmPatientInfo ccrm(orthanc)推送的患者信息
     * @param dataType 数据类型
     * @return
     */
    protected List<ReportData> h100043CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Same split windows as h100014CallProcess: LIS keeps the prepareParms window, PACS always
        // covers the last year up to the shared end date.
        try {
            CommonLisReportQuery lisQuery = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            CommonLisReportQuery pacsQuery = new CommonLisReportQuery();
            BeanUtil.copyProperties(lisQuery,pacsQuery);
            LocalDateTime lastYear = LocalDateTime.now().plusYears(-1);
            pacsQuery.setReportStartDate(TIME_FORMATTER.format(lastYear));
            logger.info("开始调用接口lis: {}", JSONUtil.toJsonPrettyStr(lisQuery));
            logger.info("开始调用接口pacs: {}", JSONUtil.toJsonPrettyStr(pacsQuery));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(lisQuery, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(pacsQuery, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * LIS only, run once per visit number that was registered against the patient's medical card
     * number; with no visit numbers, an empty list is returned without calling the interface.
     */
    protected List<ReportData> h100049CallProcess( PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){

        try {
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            // The medical card number comes from the pushed patient record, not from the query,
            // though prepareParms copied the same value into the query.
            List<String> visitNumbers = patientRegistrationInfoMapper.queryVisitNumberByMedicalCardNumber(ccrmPatientInfo.getMedicalCardNumber());
            logger.info("获取到的就诊流水号：{}", JSON.toJSONString(visitNumbers));
            if (CollectionUtil.isEmpty(visitNumbers)) {
                logger.info("未查询到该患者的最近三次就诊流水号,无法获取报告...");
                return Collections.emptyList();
            }
            List<ReportData> listDataAll = new ArrayList<>();
            for (String visitNumber : visitNumbers) {
                // The visit number is written into the query's medical card number field, and the
                // single query object is reused, so after the loop it holds the last visit number.
                query.setMedicalCardNumber(visitNumber);//查询报告使用就诊号
                logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
                List<ReportData> listData = new ArrayList<>();
                // An SdkException on any visit discards the results already gathered for earlier
                // visits, because the catch returns a new empty list.
                listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                listDataAll.addAll(listData);
            }
            return listDataAll;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * prepareParms runs outside the try, so a failure there propagates; within the loop, LIS and
     * PACS each fail on their own, and reports gathered so far are always returned.
     */
    protected List<ReportData> h1000169CallProcess( PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        List<ReportData> response = new ArrayList<>();
        logger.info("准备参数");
        CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
        try {

                    logger.info("开始调用pacs接口^patient:{}",JSON.toJSONString(query));
                    // Patient ids are looked up from the medical card number that prepareParms
                    // copied into the query; an empty result ends the call with an empty list.
                    List<String> patientIds = patientRegistrationInfoMapper.queryPatientIdByMedicalCardNumber(query.getMedicalCardNumber());
                    logger.info("获取到的就诊流水号：{}",JSON.toJSONString(patientIds));
                    if (CollectionUtil.isEmpty(patientIds)) {
                        logger.info("未查询到该患者的最近三次就诊流水号,无法获取PACS报告...");
                        return Collections.emptyList();
                    }
                    // For each patient id, the LIS call and then the PACS call run with the same
                    // date window; a failure in one is logged and does not stop the other or the
                    // next id.
                    for(String patientId:patientIds){
                        query.setPatientId(patientId);
                        try {
                            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                            logger.info("lis接口调用成功^patientId:{},size:{}",patientId,listData.size());
                            response.addAll(listData);
                        }catch (Exception e){
                            logger.error("LIS接口异常:patientId:{},msg:{},err:{}",patientId,e.getMessage(),e.getStackTrace());
                        }
                        logger.debug("开始调用PACS接口: {}",JSONUtil.toJsonPrettyStr(query));
                        try {
                            List<ReportData> pacsReport = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                            response.addAll(pacsReport);
                            logger.info("调用PACS接口成功^patientId:{},size:{}",patientId,pacsReport.size());
                        }catch (Exception e){
                            logger.error("PACS接口异常: patientId:{}, msg:{},err:{}",patientId,e.getMessage(),e.getStackTrace());
                        }

                    }

        }catch (Exception e){
            // Only failures outside the per-call try blocks reach this point, such as the patient
            // id lookup; the reports collected before it are still returned below.
            logger.error("接口异常: msg:{},err:{}",e.getMessage(),e.getStackTrace());
        }
        return response;
    }
    /**
     * (H100015)lis pacs 调用
     *
     * @param patientInfo 数据库(数据湖)患者信息
     * @param ccrmPatientInfo ccrm(orthanc)推送的患者信息
     * @param dataType 数据类型
     * @return
     */
    protected List<ReportData> h100015CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Same LIS-then-PACS flow as h100023CallProcess: one query serves both, and an
        // SdkException from either call yields an empty list.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * h100017 按文档类型调用 lis 微生物 pacs
     *
     * @param patientInfo 数据库(数据湖)患者信息
     * @param ccrmPatientInfo ccrm(orthanc)推送的患者信息
     * @param dataType 数据类型
     * @return
     */
    protected List<ReportData> h100017CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, ReqQueueMessageDTO msg, String dataType){
        // This is the only variant that passes the request message into prepareParms, so a request
        // carrying both a begin and an end time overrides the AssociatedTime window.
        try {
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType, msg);
            logger.info("查询参数[证件号：{}][就诊卡号：{}]", query.getIdCardNumber(), query.getMedicalCardNumber());
            List<ReportData> datas = new ArrayList<>();
            //有就诊卡号时直接作为patientId,否则根据证件号查询患者信息
            if (StringUtils.isNoneEmpty(ccrmPatientInfo.getMedicalCardNumber())) {
                // StringUtils.isNoneEmpty with one argument is true exactly when the card number
                // is non-null and non-empty; in that case the card number itself becomes the
                // patient id, and no database lookup or visit number is used.
                query.setPatientId(ccrmPatientInfo.getMedicalCardNumber());
            }else {
                // This branch runs only when the card number is empty, so the lookup relies on the
                // id card number.
                PatientInfoVO patientInfoVO = patientMapper.selectInfo(query.getIdCardNumber(), query.getMedicalCardNumber());
                if (patientInfoVO == null) {
                    // This RuntimeException is not an SdkException, so it is not caught below and
                    // reaches the caller.
                    throw new RuntimeException("数据库里面没有挂号信息：" + query.getIdCardNumber());
                }
                //获取最新就诊记录
                List<PatientRegistrationInfoVO> registrationInfoVOList = patientRegistrationInfoMapper.getNewestPatientRegInfo(patientInfoVO.getPatientId());
                // Only the first registration row is used; when the list is empty or null, the
                // query keeps the patient id from the pushed record and sets no visit number.
                if (registrationInfoVOList != null && registrationInfoVOList.size() > 0) {
                    PatientRegistrationInfoVO vo = registrationInfoVOList.get(0);
                    query.setPatientId(vo.getPatientId());
                    query.setVisitNum(vo.getVisitNumber());
                    // Writing the registration's patient id into the request message mutates the
                    // caller's object, so the caller sees the new medical card number when it
                    // later calls putDataToMq.
                    msg.setMedicalCardNumber(vo.getPatientId());
                }
            }

            logger.info("start H100017LisReport");
            // Eight document type codes are queried in this fixed order, each with its own
            // getLisReport call on the same query, which is updated in place.
            ArrayList<String> documentTypes = new ArrayList<>(Arrays.asList("01001", "01002", "02001", "02002", "02003", "02004", "02005", "02006"));
            for (int i = 0; i < documentTypes.size(); i++) {
                query.setDocumentType(documentTypes.get(i));
                //获取接口配置
                InterfaceConfig h100017InterfaceConfig = null;
                // Code 01001 uses the LIS config, 01002 the MICROBE config, and the remaining six
                // codes the PACS config, while the method called is getLisReport in every case.
                if (documentTypes.get(i).equals("01001")) {
                    h100017InterfaceConfig = getInterfaceConfig(DataTypeEnum.LIS.getCode());
                } else if (documentTypes.get(i).equals("01002")) {
                    h100017InterfaceConfig = getInterfaceConfig(DataTypeEnum.MICROBE.getCode());
                } else {
                    h100017InterfaceConfig = getInterfaceConfig(DataTypeEnum.PACS.getCode());
                }
                // The reports are appended in document type order; an SdkException on any of the
                // eight calls drops everything gathered and returns an empty list.
                List<ReportData> temps = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, h100017InterfaceConfig);
                datas.addAll(temps);
            }
            logger.info("end H100017LisReport, data size is {}", datas.size());
            return datas;
        } catch (SdkException e) {
            logger.warn(e.toString());
            return Collections.emptyList();
        }
    }


    /**
    * H100040 lis pacs MICROBE
    */
    protected List<ReportData> h100040CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Queries PACS, LIS and MICROBE for every distinct patient id registered under the
        // patient's credential number; with no ids found it returns an empty list before any
        // remote call.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            //根据身份证号查询patientId(单个身份证号可能对应多个patientId)
            List<String> patientIds = patientRegistrationInfoMapper.queryPatientIdByIdCardNumber(ccrmPatientInfo.getCredentialNumber());
            if(CollectionUtil.isEmpty(patientIds)){
                logger.info("未查询到该患者的挂号信息,无法获取报告...");
                return Collections.emptyList();
            }
            // distinct keeps the first occurrence of each id in its original order, so ids [a, b,
            // a] become [a, b] and each patient id is queried once.
            patientIds = patientIds.stream().distinct().collect(Collectors.toList());//去除重复元素
            List<ReportData> result = new ArrayList<>();
            for(String patientId : patientIds){
                query.setPatientId(patientId);
                logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
                List<ReportData> pacsReports = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                List<ReportData> lisReports = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                List<ReportData> microbemReports = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getMicrobeReport(query, getInterfaceConfig(DataTypeEnum.MICROBE.getCode()));
                // Null or empty results are replaced by an empty list before being added, so for
                // each patient the order is PACS, then LIS, then MICROBE.
                result.addAll(CollectionUtil.isNotEmpty(pacsReports)? pacsReports : Collections.emptyList());
                result.addAll(CollectionUtil.isNotEmpty(lisReports)? lisReports : Collections.emptyList());
                result.addAll(CollectionUtil.isNotEmpty(microbemReports)? microbemReports : Collections.emptyList());
            }
            return result;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     *  H1000147 lis,MICROBE（根据身份证号查询患者后调用）
     */
    protected List<ReportData> h1000147CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // LIS and MICROBE for the single patient that matches both the credential number and the
        // medical card number; PACS is not queried here.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            // 根据身份证号和就诊卡号查询患者信息
            PatientInfoVO patientInfoVO = patientMapper.selectInfo(ccrmPatientInfo.getCredentialNumber(), ccrmPatientInfo.getMedicalCardNumber());
            // A missing patient record or a blank patient id stops the call before any remote
            // request is made.
            if(patientInfoVO == null || StringUtils.isBlank(patientInfoVO.getPatientId())){
                logger.info("未查询到该患者的基本信息或PatientId为空,无法获取报告...");
                return Collections.emptyList();
            }
            List<ReportData> result = new ArrayList<>();
            query.setPatientId(patientInfoVO.getPatientId());
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> lisReports = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> microbemReports = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getMicrobeReport(query, getInterfaceConfig(DataTypeEnum.MICROBE.getCode()));
            result.addAll(CollectionUtil.isNotEmpty(lisReports)? lisReports : Collections.emptyList());
            result.addAll(CollectionUtil.isNotEmpty(microbemReports)? microbemReports : Collections.emptyList());
            return result;

        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * lis,microbe 调用
     * @param patientInfo 数据库(数据湖)患者信息
     * @param ccrmPatientInfo ccrm(orthanc)推送的患者信息
     * @param dataType 数据类型
     * @return
     */
    protected List<ReportData> h100030CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // LIS plus MICROBE with one query; MICROBE results are added only when that list is
        // non-null, and they follow the LIS entries.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> microbeData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getMicrobeReport(query, getInterfaceConfig(DataTypeEnum.MICROBE.getCode()));
            // Only the MICROBE list is checked for null here; the LIS list is used directly as the
            // result container.
            if (microbeData != null) {
                listData.addAll(microbeData);
            }
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * lis,microbe 调用
     * @param patientInfo 数据库(数据湖)患者信息
     * @param ccrmPatientInfo ccrm(orthanc)推送的患者信息
     * @param dataType 数据类型
     * @return
     */
    protected List<ReportData> h100052CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
         // Same LIS plus MICROBE merge as h100030CallProcess, but any exception, not just
         // SdkException, yields an empty list, and MICROBE is added only when non-empty.
         try {
                 logger.info("准备参数");
                 CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
                 logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
                 List<ReportData> lisReports = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                 List<ReportData> microbemReports = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getMicrobeReport(query, getInterfaceConfig(DataTypeEnum.MICROBE.getCode()));
                 if (CollectionUtil.isNotEmpty(microbemReports)) {
                     lisReports.addAll(microbemReports);
                 }
                 return lisReports;
         }catch (Exception e){
                 // The message is logged at info level and the stack trace is not, so failures
                 // here leave only their message in the logs.
                 logger.info("接口异常: {}", e.getMessage());
                 return Collections.emptyList();
            }
    }


    /**
     * lis pacs 调用
     * @param patientInfo 数据库(数据湖)患者信息
     * @param ccrmPatientInfo ccrm(orthanc)推送的患者信息
     * @param dataType 数据类型
     * @return
     */
    protected List<ReportData> h100064CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // LIS then PACS with one shared query; an SdkException from either call returns an empty
        // list, and other exception types propagate.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }




    /**
     * H1000141 LIS pacs
     */
    protected List<ReportData> h1000141CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // LIS then PACS, after filling in the patient id from the HIS table by id card number when
        // the pushed record does not supply one.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            // The lookup always runs, even when the query already has a patient id; its result is
            // used only on the empty-id path below.
            List<String> patientIdByIdCard = hisMapper.getPatientIdByIdCard(query.getIdCardNumber());
            logger.info("查询到的patientId:{}", JSON.toJSONString(patientIdByIdCard));
            // The first id returned is taken, so if an id card maps to ids [p1, p2] only p1 is
            // queried; an existing non-empty patient id is kept as it is.
            if (StringUtils.isEmpty(query.getPatientId()) && patientIdByIdCard.size() > 0) {
                query.setPatientId(patientIdByIdCard.get(0));
            }
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * H100008 lis pacs
     */
    protected List<ReportData> h100008CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Plain LIS then PACS merge with one query and the prepareParms window; an SdkException
        // empties the result.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * H100084 lis pacs
     */
    protected List<ReportData> h100084CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Plain LIS then PACS merge; PACS reports are appended after LIS in the returned list.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     *  lis（pacs）
     */
    protected List<ReportData> h100089CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Plain LIS then PACS merge using the same configs as the other LIS and PACS variants.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     *  lis（pacs）,各自失败互不影响
     */
    protected List<ReportData> h100093CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // LIS and PACS each sit in their own try block, so a failure in one still returns the
        // other's reports.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = new ArrayList<>();
            // If LIS fails, listData stays the empty ArrayList created above, which the PACS
            // results can still be added to.
            try {
                listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            }catch (Exception e){
                logger.error("调用lis报错^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            }
            // A PACS failure is logged and the LIS reports already in listData are returned
            // unchanged.
            try {
                List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                listData.addAll(pacsData);
            }catch (Exception e){
                logger.error("调用pacs报错^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            }

            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     *  lis pacs 调用
     */
    protected List<ReportData> h100065CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Plain LIS then PACS merge; either call's SdkException discards both results.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsReport = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsReport);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * lis pacs 调用
     */
    protected List<ReportData> h1000113CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Plain LIS then PACS merge sharing one query and date window.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsReport = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsReport);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * lis pacs 调用
     */
    protected List<ReportData> h1000107CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Plain LIS then PACS merge; exceptions other than SdkException propagate to the caller.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsReport = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsReport);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * H100027 lis pacs 调用
     */
    protected List<ReportData> h100027CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Plain LIS then PACS merge; the result list is the one returned by the LIS call.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsReport = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsReport);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * H100021 lis，pacs
     */
    protected List<ReportData> h100021CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Plain LIS then PACS merge with the LIS and PACS configs from getInterfaceConfig.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * H1000125 LIS pacs
     */
    protected List<ReportData> h1000125CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Plain LIS then PACS merge; an empty list is returned on SdkException.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * H100077 lis pacs 调用,各自失败互不影响
     */
    protected List<ReportData> h100077CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Results are collected into a fresh list, so a LIS failure leaves it empty but still
        // usable, and each call's failure is caught separately.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = new ArrayList<>();
            try {
                List<ReportData> lisReport = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                listData.addAll(lisReport);
            }catch (Exception e){
                logger.error("调用lis失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            }
            // If the PACS call throws, nothing is added and the LIS reports are returned on their
            // own.
            List<ReportData> pacsData = null;
            try {
                pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                listData.addAll(pacsData);
            }catch (Exception e){
                logger.error("调用pacs失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            }
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     *  H1000138 lis pacs 调用,各自失败互不影响
     */
    protected List<ReportData> h1000138CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Same independent LIS and PACS handling as h100077CallProcess: each call's exception is
        // logged and skipped.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = new ArrayList<>();
            try {
                List<ReportData> lisReport = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                listData.addAll(lisReport);
            }catch (Exception e){
                logger.error("调用lis失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            }
            List<ReportData> pacsData = null;
            try {
                pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                listData.addAll(pacsData);
            }catch (Exception e){
                logger.error("调用pacs失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            }
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }

    }

    /**
     * H100060 lis pacs（按身份证号对应的每个patientId查询）
     */
    protected List<ReportData> h100060CallProcess( PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){

        // LIS then PACS for every distinct patient id that the HIS table maps to the credential
        // number; with none found it returns empty before calling out.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            //根据身份证号查询patientId(单个身份证号可能对应多个patientId)
            List<String> patientIds = hisMapper.selectPatientInfos(ccrmPatientInfo.getCredentialNumber());
            // CollectionUtil.isEmpty covers both null and an empty list, so either one ends the
            // call here.
            if(CollectionUtil.isEmpty(patientIds)){
                logger.info("未查询到该患者的基本信息,无法获取报告...");
                return Collections.emptyList();
            }
            patientIds = patientIds.stream().distinct().collect(Collectors.toList());//去除重复元素
            List<ReportData> result = new ArrayList<>();
            // The shared query is updated in place with each id; an SdkException for any id drops
            // the results gathered for all ids.
            for(String patientId : patientIds){
                query.setPatientId(patientId);
                logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
                List<ReportData> lisReports = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                List<ReportData> pacsReports = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
                result.addAll(CollectionUtil.isNotEmpty(lisReports)? lisReports : Collections.emptyList());
                result.addAll(CollectionUtil.isNotEmpty(pacsReports)? pacsReports : Collections.emptyList());
            }
            return result;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * H100069 lis pacs 调用（pacs查询近一年）
     */
    protected List<ReportData> h100069CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Same split windows as h100014CallProcess: LIS uses the prepareParms window, PACS is
        // reset to start one year before now.
        try {
            CommonLisReportQuery lisQuery = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            CommonLisReportQuery pacsQuery = new CommonLisReportQuery();
            BeanUtil.copyProperties(lisQuery,pacsQuery);
            LocalDateTime lastYear = LocalDateTime.now().plusYears(-1);
            pacsQuery.setReportStartDate(TIME_FORMATTER.format(lastYear));
            logger.info("开始调用接口lis: {}", JSONUtil.toJsonPrettyStr(lisQuery));
            logger.info("开始调用接口pacs: {}", JSONUtil.toJsonPrettyStr(pacsQuery));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(lisQuery, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(pacsQuery, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }


    /**
     * 准备接口调用参数
     */
    private CommonLisReportQuery prepareParms(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType) {
        // Delegates with a null message, so the date window always comes from the AssociatedTime
        // table rather than from request times.
        return prepareParms(patientInfo, ccrmPatientInfo, dataType, null);
    }

    /**
     * H1000132 lis（按patientId查询到的就诊流水号逐个调用）
     */
    protected List<ReportData> h1000132CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){

        // LIS only, once per visit number found for the patient; an empty visit list returns an
        // empty result without any remote call.
        try {
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            // The medical card number from the pushed record is passed as the patient id for this
            // visit-number lookup.
            List<String> visitNumbers = patientRegistrationInfoMapper.queryVisitNumberByPatientId(ccrmPatientInfo.getMedicalCardNumber());
            logger.info("获取到的就诊流水号：{}", JSON.toJSONString(visitNumbers));
            if (CollectionUtil.isEmpty(visitNumbers)) {
                logger.info("未查询到该患者的最近三次就诊流水号,无法获取报告...");
                return Collections.emptyList();
            }
            List<ReportData> listDataAll = new ArrayList<>();
            for (String visitNumber : visitNumbers) {
                // Unlike h100049CallProcess, the visit number goes into the visit number field and
                // the medical card number stays as prepareParms set it.
                query.setVisitNum(visitNumber);
                logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
                List<ReportData> listData = new ArrayList<>();
                listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
                listDataAll.addAll(listData);
            }
            return listDataAll;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * H1000164 lis pacs 调用
     */
    protected List<ReportData> h1000164CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Plain LIS then PACS merge with one query; an SdkException yields an empty list.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * H1000166 lis pacs 调用
     */
    protected List<ReportData> h1000166CallProcess(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType){
        // Plain LIS then PACS merge; other exception types propagate to the caller.
        try {
            logger.info("准备参数");
            CommonLisReportQuery query = prepareParms(patientInfo, ccrmPatientInfo, dataType);
            logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
            List<ReportData> listData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            List<ReportData> pacsData = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            listData.addAll(pacsData);
            return listData;
        }catch (SdkException e){
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
    }
    /**
     * Builds the query from the pushed patient record; the window is taken from the message when
     * it carries both times, and otherwise from the stored last report time or a one-year default.
     */
    private CommonLisReportQuery prepareParms(PATIFINF patientInfo, PatientsBasicInfo ccrmPatientInfo, String dataType, ReqQueueMessageDTO dto) {
        CommonLisReportQuery query = new CommonLisReportQuery();
        query.setIdCardNumber(ccrmPatientInfo.getCredentialNumber());
        query.setMedicalCardNumber(ccrmPatientInfo.getMedicalCardNumber());
        query.setPatientId(ccrmPatientInfo.getPatientId());
        query.setPatientName(ccrmPatientInfo.getPatientName());
        // Both begin and end must be non-empty for them to be used; if only one is present, both
        // are ignored and the stored window logic applies.
        if (dto != null && StringUtils.isNotEmpty(dto.getBeginTime()) && StringUtils.isNotEmpty(dto.getEndTime())) {
            query.setReportStartDate(dto.getBeginTime());
            query.setReportEndDate(dto.getEndTime());
        } else {
            // The key uses the credential number and the medical card number as the unique
            // identifier, so the same patient with a different card gets a separate row.
            AssociatedTime patientAssociatedTime = associatedTimeMapper.queryByDataTypeAndCredentialNumberAndUniqueIdentifier(dataType, ccrmPatientInfo.getCredentialNumber(), ccrmPatientInfo.getMedicalCardNumber());
            // A first-seen patient gets a row with no report time; the local variable stays null,
            // so this call still falls through to the one-year default below.
            if (patientAssociatedTime == null) {
                AssociatedTime associatedTime = new AssociatedTime();
                associatedTime.setDatatype(dataType);
                associatedTime.setUniqueIdentifier(ccrmPatientInfo.getMedicalCardNumber());
                associatedTime.setCredentialNumber(ccrmPatientInfo.getCredentialNumber());
                associatedTime.setAppTime(LocalDateTime.now());
                associatedTime.setUpdateTime(LocalDateTime.now());
                associatedTimeMapper.insert(associatedTime);
            }
            // The stored report time is used only when it is set; rows without it, including one
            // inserted just now, use the last year.
            if (patientAssociatedTime != null && patientAssociatedTime.getReportTime() != null){
                // reportLeadTime is added in days, so with the default of -7, a stored report time
                // T starts the next window at T minus seven days, overlapping the previous pull.
                LocalDateTime lastSecond = DateUtils.dateToLocalDateTime(patientAssociatedTime.getReportTime()).plusDays(reportLeadTime);
                query.setReportStartDate(TIME_FORMATTER.format(lastSecond));
            } else {
                LocalDateTime lastYear = LocalDateTime.now().plusYears(-1);
                query.setReportStartDate(TIME_FORMATTER.format(lastYear));
            }
            // The end date is formatted from a new Date rather than the LocalDateTime used for the
            // start, but both use the same pattern.
            query.setReportEndDate(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        }

        return query;
    }

    /**
     * Resolves the hospital-specific subclass bean from the Spring context; the hospital code only
     * matters on the first successful call, because the result is cached.
     */
    protected AbstractReqMsgProcesser getReqMsgProcesserByHospitalCode(String hospitalCode) {
        // After a failed lookup the field stays null, so the next call tries again rather than
        // keeping the failure.
        if (processer == null) {
            try {
                StringBuilder builder = new StringBuilder();
                // For example, the code 100017 gives the class name
                // ...reqmsgprocesser.impl.H100017.H100017ReqMsgProcesser.
                builder.append("com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.impl")
                        .append(".H").append(hospitalCode).append(".H").append(hospitalCode).append("ReqMsgProcesser");
                Class clazz = Class.forName(builder.toString());
                // The bean is fetched by type, so the context must contain exactly one bean of
                // that class for getBean to return it.
                processer = (AbstractReqMsgProcesser) context.getBean(clazz);
                return processer;
            } catch (ClassNotFoundException e) {
                logger.error("获取指定医院请求消息处理器失败,错误信息:{},错误栈:{}", e.getMessage(), e.getStackTrace());
            }
        }
        // When the class cannot be loaded, this returns null, and the caller must handle that.
        return processer;
    }

    /**
     * BaseQuery-based query builder: it copies the caller's fields, keys the AssociatedTime lookup
     * by a config-derived unique identifier, and sets the report window.
     */
    protected CommonLisReportQuery prepareParms(BaseQuery baseQuery, String dataType) {
        CommonLisReportQuery query = new CommonLisReportQuery();

        // Every matching property, date fields included, is copied first; the start and end dates
        // set below then replace whatever was copied.
        BeanUtil.copyProperties(baseQuery, query);
        // The unique identifier depends on the data type's interface parameters, so LIS and PACS
        // for the same patient can be tracked under different identifiers.
        String uniqueIdentifier = configUtil.getUniqueIdentifierByInterfaceParam(dataType, baseQuery);
        logger.info("准备查询该患者的最后报告时间,报告类型:{}, 唯一标识:{}", dataType, uniqueIdentifier);
        AssociatedTime patientAssociatedTime = associatedTimeMapper.queryByDataTypeAndCredentialNumberAndUniqueIdentifier(dataType, baseQuery.getIdCardNumber(), uniqueIdentifier);
        LocalDateTime now = LocalDateTime.now();
        // A missing row is created through the service and inserted, but this call still uses the
        // one-year default because patientAssociatedTime stays null.
        if (patientAssociatedTime == null) {
            AssociatedTime associatedTime = associatedTimeService.init(baseQuery.getIdCardNumber(), uniqueIdentifier, dataType, null);
            associatedTimeMapper.insert(associatedTime);
        }
        // With a stored report time, the start is that time plus reportLeadTime days; otherwise it
        // is exactly one year before now.
        if (patientAssociatedTime != null && patientAssociatedTime.getReportTime() != null){
            LocalDateTime lastSecond = DateUtil.toLocalDateTime(patientAssociatedTime.getReportTime()).plusDays(reportLeadTime);
            query.setReportStartDate(TIME_FORMATTER.format(lastSecond));
        } else {
            LocalDateTime lastYear = now.plusYears(-1);
            query.setReportStartDate(TIME_FORMATTER.format(lastYear));
        }

        // Using the same now for the default start and for the end makes a first-time window
        // exactly one year long.
        query.setReportEndDate(TIME_FORMATTER.format(now));

        return query;
    }

    /**
     * Day offset added to the last stored report time; the default -7 moves the next start back
     * one week so recent reports are queried again.
     */
    @Value("${dfinfo.dfsic.report-lead-time:-7}")
    private long reportLeadTime;
    /**
     * Dispatches on dataType: LIS and PACS call their matching interface, and any other type
     * returns an empty list after prepareParms has already read or inserted the AssociatedTime
     * row.
     */
    protected List<ReportData> commCallProcess(BaseQuery baseQuery, String dataType) {
        logger.info("准备参数");
        // prepareParms runs outside the try, so database or configuration failures here propagate
        // instead of becoming an empty list.
        CommonLisReportQuery query = prepareParms(baseQuery, dataType);
        logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
        try {
            if (DataTypeEnum.LIS.getCode().equals(dataType)) {
                return ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            } else if (DataTypeEnum.PACS.getCode().equals(dataType)) {
                return ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            }
        } catch (SdkException e) {
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }

        // Reached only for data types other than LIS and PACS, such as MICROBE, which this method
        // does not query.
        return Collections.emptyList();
    }

    /**
     * Public variant with the same LIS or PACS dispatch and error handling as
     * commCallProcess(BaseQuery, String); only an SdkException is turned into an empty list.
     */
    public List<ReportData> hospitalCallProcess(BaseQuery baseQuery, String dataType, ReqQueueMessageDTO msg) {
        logger.info("准备参数");
        CommonLisReportQuery query = prepareParms(baseQuery, dataType);
        logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
        try {
            if (DataTypeEnum.LIS.getCode().equals(dataType)) {
                return ApiUtils.getRemoteInterfaceCaller(hospitalCode).getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            } else if (DataTypeEnum.PACS.getCode().equals(dataType)) {
                return ApiUtils.getRemoteInterfaceCaller(hospitalCode).getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            }
        } catch (SdkException e) {
            logger.info("接口异常: {}", e.getMessage());
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }
}
