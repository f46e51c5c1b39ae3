/*
 * Backs a set of shared patient queries, queue operations and single sign-on calls. Most patient
 * queries first check that some patient identifier is present and return an empty list otherwise;
 * where a date range applies, they widen a date-only end time to the end of that day before
 * handing the query to a mapper. get360View chains the patient queries into one view. Data
 * notifications are saved and then forwarded as JSON to JMS queues, and unhandled data_receive
 * rows can be re-queued. Several methods change the query object passed in, so later reads of it
 * see the widened end time.
 */
package com.df.sic.task.third.ccrm.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.domain.dao.ccrm.CCRMCommonMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.CheckListMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.CommonsMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.FollicleDetectionMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.MedicalExaminationMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.MedicationAdviceMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.MedicineMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.PatientRegistrationInfoMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.ReceivedData;
import com.df.sic.task.third.ccrm.domain.entity.ThawTransplantCultureList;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.ReqQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.CommonsService;
import com.df.sic.task.third.ccrm.service.SocketService;
import com.df.sic.task.third.ccrm.service.v3.impl.GetServiceImpl;
import com.df.sic.task.third.ccrm.utils.CreateIdByUUID;
import com.df.sic.task.third.ccrm.utils.DfsicMQMsgSender;
import com.df.sic.task.third.ccrm.utils.HttpUtils;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.sic.task.third.ccrm.utils.ParamUtil;
import com.df.sic.task.third.ccrm.utils.SaxFragmentContentHandler;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;
import com.df.spi.hospital.domain.common.dto.FollicleDetectionDto;
import com.df.spi.hospital.domain.common.query.ChiefComplaintQuery;
import com.df.spi.hospital.domain.common.query.CommonLisReportQuery;
import com.df.spi.hospital.domain.common.query.ReqCtrlRequestQuery;
import com.df.spi.hospital.domain.common.query.SsoQuery;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.FertilityRecordVO;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.domain.common.vo.SsoVo;
import com.df.spi.hospital.domain.common.vo.ThreeSixZeroViewVo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.jms.Queue;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@Service
public class CommonsServiceImpl implements CommonsService {

    private static final Logger log = LoggerFactory.getLogger(CommonsServiceImpl.class);

    /**
     * 移植培养列表类型: 1 解冻移植, 2 新鲜移植 (ThawTransplantCultureList.type)
     */
    private static final String TRANSPLANT_THAW = "1";
    private static final String TRANSPLANT_FRESH = "2";

    /**
     * 集团平台返回成功的 code
     */
    private static final int SSO_SUCCESS_CODE = 200;

    @Autowired
    private CommonsMapper commonsMapper;

    @Autowired
    private CheckListMapper checkListMapper;

    @Autowired
    private PatientRegistrationInfoMapper patientRegistrationInfoMapper;

    @Autowired
    private MedicationAdviceMapper medicationAdviceMapper;

    @Autowired
    private MedicalExaminationMapper medicalExaminationMapper;

    @Autowired
    private MedicineMapper medicineMapper;

    @Autowired
    private FollicleDetectionMapper follicleDetectionMapper;

    @Autowired
    private CCRMCommonMapper ccrmCommonMapper;

    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;

    /**
     * 复用其 lisAndPacsStruct: 检验/检查单行 -> 报告
     */
    @Autowired
    private GetServiceImpl getService;

    @Autowired
    private SocketService socketService;

    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;

    @Autowired
    private DfsicMQMsgSender producer;

    /**
     * Default destination for saveNewFile, and for retryHandleDataReceive when its flag is not
     * true.
     */
    @Autowired
    @Qualifier("dfsic.dataqueue")
    private Queue dataQueue;

    /**
     * Used by retryHandleDataReceive only when flag is Boolean.TRUE.
     */
    @Autowired
    @Qualifier("dfsic.sivfDataQueue")
    private Queue sivfDataQueue;

    /**
     * Destination of the messages built by imitateCCRMReqLis2.
     */
    @Autowired
    @Qualifier("dfsic.reqqueue")
    private Queue reqQueue;

    /**
     * callSso posts the SsoQuery as JSON to one of these URLs; there is one URL per action.
     */
    @Value("${dfinfo.sso.loginUrl}")
    private String ssoLoginUrl;

    @Value("${dfinfo.sso.verifyUrl}")
    private String ssoVerifyUrl;

    @Value("${dfinfo.sso.logoutUrl}")
    private String ssoLogoutUrl;

    @Override
    public void saveNewFile(DataQueueMessageDTO data) {
        // Copies same-named properties from the DTO, then gives the row a new UUID id and a
        // creation time before inserting it.
        ReceivedData receivedData = BeanUtil.copyProperties(data, ReceivedData.class);
        receivedData.setId(CreateIdByUUID.createId());
        receivedData.setCreateTime(new Date());
        commonsMapper.insertNewFile(receivedData);
        // The forwarded message is the incoming DTO itself, so it does not carry the id generated
        // above; if insertNewFile throws, nothing is sent.
        String json = JSON.toJSONString(data);
        producer.sendMessage(dataQueue, json);
        log.info("数据通知已记录并转发data队列^id:{},msg:{}", receivedData.getId(), json);
    }

    @Override
    public List<SaxFragmentContentHandler.SaxData> getXPaths(String xmlContent) {
        // 解析结果存于 SaxFragmentContentHandler 的静态集合: 逐个解析, 解析前清空, 返回副本
        synchronized (SaxFragmentContentHandler.class) {
            SaxFragmentContentHandler.xpathData.clear();
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Rejecting any DOCTYPE means a document that declares one fails to parse and
                // falls into the catch below.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                XMLReader xmlReader = factory.newSAXParser().getXMLReader();
                xmlReader.setContentHandler(new SaxFragmentContentHandler(xmlReader));
                xmlReader.parse(new InputSource(new StringReader(xmlContent)));
            } catch (Exception e) {
                log.error("xml解析失败^errorMsg:{}", e.getMessage());
                // On a parse error, partial results are dropped, so the caller gets an empty list
                // rather than a truncated one.
                SaxFragmentContentHandler.xpathData.clear();
            }
            List<SaxFragmentContentHandler.SaxData> result = new ArrayList<>(SaxFragmentContentHandler.xpathData);
            SaxFragmentContentHandler.xpathData.clear();
            return result;
        }
    }

    @Override
    public List<PatientInfoVO> patientInfo(ChiefComplaintQuery query) {
        // Only these three identifiers are checked, not the visit number as in noPatient, so a
        // query with only a visit number returns nothing.
        if (StringUtils.isAllBlank(query.getMedicalCardNumber(), query.getIdCardNumber(), query.getPatientId())) {
            return Collections.emptyList();
        }
        return commonsMapper.selectPatientInfo(query.getMedicalCardNumber(), query.getIdCardNumber(), query.getPatientId());
    }

    @Override
    public List<ClinicMedicRecordVO> patientRecordMr(ChiefComplaintQuery query) {
        if (StringUtils.isAllBlank(query.getMedicalCardNumber(), query.getIdCardNumber(), query.getPatientId())) {
            return Collections.emptyList();
        }
        // The end time is widened into a local value, which leaves the query object unchanged,
        // unlike withEndOfDay.
        return commonsMapper.selectClinicMedicRecord(query.getMedicalCardNumber(), query.getIdCardNumber(), query.getPatientId(),
                query.getBeginTime(), endOfDay(query.getEndTime()));
    }

    @Override
    public List<PatientRegistrationInfoVO> registerInfo(ChiefComplaintQuery chiefComplaintQuery) {
        if (noPatient(chiefComplaintQuery)) {
            return Collections.emptyList();
        }
        // withEndOfDay writes the widened end time back into the caller's query before the mapper
        // sees it.
        return patientRegistrationInfoMapper.getRegister(withEndOfDay(chiefComplaintQuery));
    }

    @Override
    public List<CommonLisReportVO> lisInfo(CommonLisReportQuery chiefComplaintQuery) {
        if (noPatient(chiefComplaintQuery)) {
            return Collections.emptyList();
        }
        // The widened value is written back into the query, which get360View reuses for pacsInfo;
        // widening it a second time changes nothing, because the value is no longer 10 characters
        // long.
        chiefComplaintQuery.setReportEndDate(endOfDay(chiefComplaintQuery.getReportEndDate()));
        // Check-list rows become reports through GetServiceImpl.lisAndPacsStruct, the same
        // conversion pacsInfo uses.
        return getService.lisAndPacsStruct(checkListMapper.getLisCheckList(chiefComplaintQuery));
    }

    @Override
    public List<CommonLisReportVO> pacsInfo(CommonLisReportQuery chiefComplaintQuery) {
        if (noPatient(chiefComplaintQuery)) {
            return Collections.emptyList();
        }
        chiefComplaintQuery.setReportEndDate(endOfDay(chiefComplaintQuery.getReportEndDate()));
        return getService.lisAndPacsStruct(checkListMapper.getPacsCheckList(chiefComplaintQuery));
    }

    @Override
    public List<MedicationAdviceVO> medicationAdviceInfo(ChiefComplaintQuery chiefComplaintQuery) {
        if (noPatient(chiefComplaintQuery)) {
            return Collections.emptyList();
        }
        return medicationAdviceMapper.getMedicationAdvice(withEndOfDay(chiefComplaintQuery));
    }

    @Override
    public List<MedicalExaminationVO> medicationExaminationInfo(ChiefComplaintQuery chiefComplaintQuery) {
        if (noPatient(chiefComplaintQuery)) {
            return Collections.emptyList();
        }
        return medicalExaminationMapper.getMedicalExamination(withEndOfDay(chiefComplaintQuery));
    }

    @Override
    public List<MedicineVO> medicineInfo(ChiefComplaintQuery chiefComplaintQuery) {
        // 药品字典, 按入库日期筛选
        return medicineMapper.getMedicine(withEndOfDay(chiefComplaintQuery));
    }

    /**
     * Login, verify and logout differ only in the URL and the action word used in log lines, and
     * each returns null on any failure.
     */
    @Override
    public SsoVo SystemLogin(SsoQuery ssoQuery) {
        return callSso(ssoLoginUrl, ssoQuery, "登录");
    }

    @Override
    public SsoVo tokenVerificate(SsoQuery ssoQuery) {
        return callSso(ssoVerifyUrl, ssoQuery, "token校验");
    }

    @Override
    public SsoVo SystemLogout(SsoQuery ssoQuery) {
        return callSso(ssoLogoutUrl, ssoQuery, "注销");
    }

    @Override
    public <T> ApiResponse<List<T>> getResponseCode(List<T> data) {
        // A null or empty list yields noContent; a list with any element yields success wrapping
        // that same list.
        return CollectionUtils.isNotEmpty(data) ? ApiResponse.success(data) : ApiResponse.noContent();
    }

    /**
     * 按类型与创建时间重发 data_receive 中未处理的数据
     *
     * @param flag 是否发往 SIVF 的 data 队列
     */
    @Override
    public void retryHandleDataReceive(String dataType, String startTime, String endDate, Boolean flag) {
        // A date-only end date covers that whole day; startTime goes to the mapper unchanged.
        String endTime = endOfDay(endDate);
        // A null flag counts as false, so the messages go to the plain data queue.
        Queue queue = Boolean.TRUE.equals(flag) ? sivfDataQueue : dataQueue;
        List<DataReceive> dataReceives = saveDataReceiveMapper.selectUnHandleData(dataType, startTime, endTime);
        for (DataReceive dataReceive : dataReceives) {
            // Each message carries only the row id and the type; systemName is left unset here.
            DataQueueMessageDTO dto = new DataQueueMessageDTO();
            dto.setDbId(dataReceive.getId());
            dto.setType(dataReceive.getType());
            producer.sendMessage(queue, JSON.toJSONString(dto));
        }
        log.info("重发data_receive数据^type:{},startTime:{},endTime:{},queue:{},size:{}", dataType, startTime, endTime,
                queue, dataReceives.size());
    }

    /**
     * 同 CCRM Socket 的 !!04 请求: 记录患者的应用请求并发送 LIS 请求
     */
    @Override
    public void imitateCCRMReqLis(String patCode, String beginDate, String endDate) {
        log.info("模拟CCRM请求LIS^patCode:{},beginDate:{},endDate:{}", patCode, beginDate, endDate);
        // Delegates with the CCRM system code and passes the dates exactly as given.
        socketService.updateLisInfosByUserId(patCode, DFSystemEnum.CCRM.getCode(), beginDate, endDate);
    }

    /**
     * 模拟 CCRM 的 v3 请求, 不经重复请求缓存直接发往 req 队列
     */
    @Override
    public void imitateCCRMReqLis2(String idCardNumber, String medicalCardNumber, String dataType) {
        ReqCtrlRequestQuery query = new ReqCtrlRequestQuery();
        query.setIdCardNumber(idCardNumber);
        query.setMedicalCardNumber(medicalCardNumber);
        query.setSystemName(DFSystemEnum.CCRM.getCode());
        // InterfaceConfigUtil builds the queue message from the identifiers, the CCRM system name
        // and dataType.
        ReqQueueMessageDTO dto = interfaceConfigUtil.prepareReqQueueMessageDTO(query, dataType);
        String json = JSON.toJSONString(dto);
        producer.sendMessage(reqQueue, json);
        log.info("模拟CCRM请求已发送req队列^msg:{}", json);
    }

    @Override
    public ThreeSixZeroViewVo get360View(String requestId, ChiefComplaintQuery query) {
        ThreeSixZeroViewVo view = new ThreeSixZeroViewVo();
        // Call order matters: registerInfo, and later the advice and examination calls, widen
        // query's end time in place, so every call after registerInfo and the copy into
        // reportQuery see the already widened value.
        view.setPatientInfoList(patientInfo(query));
        view.setRegistrationInfoList(registerInfo(query));
        view.setClinicMedicRecordList(patientRecordMr(query));
        view.setFertilityRecordList(fertilityInfo(query));
        CommonLisReportQuery reportQuery = new CommonLisReportQuery();
        reportQuery.setIdCardNumber(query.getIdCardNumber());
        reportQuery.setMedicalCardNumber(query.getMedicalCardNumber());
        reportQuery.setPatientId(query.getPatientId());
        reportQuery.setVisitNum(query.getVisitNum());
        // reportQuery carries the visit number but no patient name, so its noPatient check rests
        // on the other four identifiers.
        reportQuery.setReportStartDate(query.getBeginTime());
        reportQuery.setReportEndDate(query.getEndTime());
        view.setLisReportList(lisInfo(reportQuery));
        view.setPacsReportList(pacsInfo(reportQuery));
        view.setMedicationAdviceList(medicationAdviceInfo(query));
        view.setMedicalExaminationList(medicationExaminationInfo(query));
        // Follicle detection is keyed only by the medical card number, which is passed as the
        // mapper's patient id, and is skipped when that number is blank.
        view.setFollicleDetectionList(StringUtils.isBlank(query.getMedicalCardNumber()) ? Collections.emptyList()
                : getFollicleDetection(query.getMedicalCardNumber(), query.getBeginTime(), query.getEndTime()));
        // The fertility and follicle lists are not counted in this log line.
        log.info("360视图查询完成，请求链ID:{}, 基本信息:{}条, 挂号:{}条, 病历:{}条, 检验:{}条, 检查:{}条, 用药医嘱:{}条, 检查医嘱:{}条",
                requestId, view.getPatientInfoList().size(), view.getRegistrationInfoList().size(),
                view.getClinicMedicRecordList().size(), view.getLisReportList().size(), view.getPacsReportList().size(),
                view.getMedicationAdviceList().size(), view.getMedicalExaminationList().size());
        return view;
    }

    @Override
    public List<FollicleDetectionDto> getFollicleDetection(String patientid, String startDate, String endDate) {
        // The end date is widened locally, and the identifier is passed on without a blank check.
        return follicleDetectionMapper.getFollicleDetectionDtoList(patientid, startDate, endOfDay(endDate));
    }

    @Override
    public List<FertilityRecordVO> fertilityInfo(ChiefComplaintQuery chiefComplaintQuery) {
        // Checks the same three identifiers as patientInfo and applies no date range.
        if (StringUtils.isAllBlank(chiefComplaintQuery.getMedicalCardNumber(), chiefComplaintQuery.getIdCardNumber(),
                chiefComplaintQuery.getPatientId())) {
            return Collections.emptyList();
        }
        return commonsMapper.selectFertilityInfo(chiefComplaintQuery.getMedicalCardNumber(), chiefComplaintQuery.getIdCardNumber(),
                chiefComplaintQuery.getPatientId());
    }

    /**
     * 按手术日期查询移植培养列表
     *
     * @param date 手术日期 yyyy-MM-dd
     * @param type 类型: 1 解冻移植, 2 新鲜移植, 为空时两者都查
     */
    @Override
    public List<ThawTransplantCultureList> selectTransplantCultureList(String date, String type) {
        List<ThawTransplantCultureList> result = new ArrayList<>();
        // A blank type loads thaw rows and then fresh rows into one list; any value other than 1
        // or 2 matches neither branch and yields an empty list.
        if (StringUtils.isBlank(type) || TRANSPLANT_THAW.equals(type)) {
            result.addAll(ccrmCommonMapper.selectThawTransplantCultureList(date));
        }
        if (StringUtils.isBlank(type) || TRANSPLANT_FRESH.equals(type)) {
            result.addAll(ccrmCommonMapper.selectFreshTransplantCultureList(date));
        }
        return result;
    }

    /**
     * 调用集团平台的单点登录接口, 返回 code 不为成功时为 null
     */
    private SsoVo callSso(String url, SsoQuery ssoQuery, String action) {
        // A blank reply, or one whose trimmed text does not start with {, counts as a failure and
        // is never parsed.
        String response = HttpUtils.doPost(url, JSON.toJSONString(ssoQuery));
        if (StringUtils.isBlank(response) || !response.trim().startsWith("{")) {
            log.warn("集团平台{}失败^userName:{},response:{}", action, ssoQuery.getUserName(), response);
            return null;
        }
        JSONObject result = JSON.parseObject(response);
        // fastjson's getIntValue gives 0 for a missing code, so a reply without a code also counts
        // as a failure.
        if (result.getIntValue("code") != SSO_SUCCESS_CODE) {
            log.info("集团平台{}未通过^userName:{},message:{}", action, ssoQuery.getUserName(), result.getString("message"));
            return null;
        }
        // Only the data field is mapped to SsoVo, so a successful reply without data also returns
        // null.
        return result.getObject("data", SsoVo.class);
    }

    /**
     * 未给出任何患者标识时不查询, 以免返回整表
     */
    private boolean noPatient(ChiefComplaintQuery query) {
        // The visit number counts as an identifier here, so a query with only a visit number
        // proceeds.
        return StringUtils.isAllBlank(query.getPatientId(), query.getMedicalCardNumber(), query.getIdCardNumber(), query.getVisitNum());
    }

    private boolean noPatient(CommonLisReportQuery query) {
        // The report variant also accepts a patient name on its own.
        return StringUtils.isAllBlank(query.getPatientId(), query.getMedicalCardNumber(), query.getIdCardNumber(), query.getVisitNum(),
                query.getPatientName());
    }

    /**
     * Changes and returns the same query object, so the caller and any later use of it see the
     * widened end time.
     */
    private ChiefComplaintQuery withEndOfDay(ChiefComplaintQuery query) {
        query.setEndTime(endOfDay(query.getEndTime()));
        return query;
    }

    /**
     * 只有日期的结束时间查到当天 23:59:59
     */
    private static String endOfDay(String endTime) {
        // Only a trimmed length of exactly 10, as in yyyy-MM-dd, is widened; null, blank or longer
        // values, such as an already widened date-time, come back unchanged and untrimmed.
        if (StringUtils.isNotBlank(endTime) && endTime.trim().length() == 10) {
            return ParamUtil.LocalDateStr2LocalDateTimeStr(endTime.trim(), true);
        }
        return endTime;
    }
}
