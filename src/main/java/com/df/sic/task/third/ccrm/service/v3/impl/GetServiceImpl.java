/*
 * Serves patient-data lookups and outbound hospital-system calls from one Spring bean. Report and
 * diagnosis lookups first turn an identity number and/or unique identifiers into per-patient query
 * sets, then query local mappers. Order, patient, message and fee calls go through remote callers
 * that are created lazily and kept in static fields; most of these calls sign the request with a
 * salted double MD5. getTrialRecord merges sorted EMR rows, cycle summaries, fertility and clinic
 * records, patient info and lab results into one TrialRecord. getMedicalAdviceByTimeFrame gathers
 * medication and examination orders for the registrations in a time range, publishes them to JMS
 * topics grouped by credential number, and records each message.
 */
package com.df.sic.task.third.ccrm.service.v3.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.XmlUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.nacos.common.utils.MD5Utils;
import com.df.sic.common.domain.dto.MQMessageRecord;
import com.df.sic.common.exception.BusinessException;
import com.df.sic.common.util.JsonUtils;
import com.df.sic.task.third.ccrm.domain.dao.ccrm.CCRMcycleSummaryMapper;
import com.df.sic.task.third.ccrm.domain.dao.ccrmlis.CHKLSTDATAMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.CheckListMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.CloudPharmacyDrugMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.CloudPharmacyDrugRepertoryMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.DiagnosisMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.HisMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.MQMsgRecordMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.MedicalExaminationMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.MedicationAdviceMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.CHKITMDATA;
import com.df.sic.task.third.ccrm.domain.entity.CHKLSTDATA;
import com.df.sic.task.third.ccrm.domain.entity.dfsic.TrialRecord;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.service.CommonsService;
import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.sic.task.third.ccrm.service.v3.GetService;
import com.df.sic.task.third.ccrm.utils.DfsicMQMsgSender;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.sic.task.third.ccrm.utils.ParamUtil;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.impl.H100001.H100001RemoteInterfaceCaller;
import com.df.spi.hospital.api.impl.H100001.domain.AlipayWechatPayDTO;
import com.df.spi.hospital.api.impl.H100001.domain.DeleteOrderDto;
import com.df.spi.hospital.api.impl.H100001.domain.MedicalInfoQuery;
import com.df.spi.hospital.api.impl.H100001.domain.OrderBillStatusVo;
import com.df.spi.hospital.api.impl.H100001.domain.PatientInfoQuery;
import com.df.spi.hospital.api.impl.H100001.domain.PatientInfoVo;
import com.df.spi.hospital.api.impl.H100001.domain.SendTemplateMsgRsp;
import com.df.spi.hospital.api.impl.H100001.domain.TakeOrderDto;
import com.df.spi.hospital.api.impl.H100008.H100008RemoteInterfaceCaller;
import com.df.spi.hospital.api.impl.H1000162.TextUtils;
import com.df.spi.hospital.api.impl.H100055.domain.CloudPharmacyDrug;
import com.df.spi.hospital.api.impl.H100055.domain.CloudPharmacyDrugRepertory;
import com.df.spi.hospital.api.impl.H100055.domain.response.MedicalAdviceCheck;
import com.df.spi.hospital.api.impl.H100055.domain.response.MedicationAdvice;
import com.df.spi.hospital.domain.common.dto.ChargeConfirmationReq;
import com.df.spi.hospital.domain.common.dto.ChargeConfirmationResponse;
import com.df.spi.hospital.domain.common.dto.RefundApplicationReq;
import com.df.spi.hospital.domain.common.query.BaseQuery;
import com.df.spi.hospital.domain.common.query.ChiefComplaintQuery;
import com.df.spi.hospital.domain.common.query.DiagnosisQuery;
import com.df.spi.hospital.domain.common.query.ReqCtrlRequestQuery;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.FertilityRecordVO;
import com.df.spi.hospital.domain.common.vo.GuideNoteVo;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.OutpatientPaymentVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.domain.struct.LisStruct;
import com.df.spi.hospital.domain.struct.entity.LisOrPacsEntity;
import com.df.spi.hospital.enums.BaseQueryEnum;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.util.ApiUtils;
import com.df.spi.hospital.util.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.jms.Topic;

import lombok.SneakyThrows;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class GetServiceImpl implements GetService {

    private static final Logger logger = LoggerFactory.getLogger(GetServiceImpl.class);

    @Autowired
    private HisMapper hisMapper;

    @Autowired
    private CheckListMapper checkListMapper;

    /**
     * Chooses, through ApiUtils, which remote caller and MQ data parser serve the calls below;
     * getDiagnosisQuery also compares it with a fixed code to switch to the local diagnosis
     * mapper.
     */
    @Value("${hospital.code}")
    protected String hospitalCode;

    @Autowired
    private InterfaceConfigUtil configUtil;

    @Autowired
    private CloudPharmacyDrugMapper cloudPharmacyDrugMapper;

    @Autowired
    private CloudPharmacyDrugRepertoryMapper cloudPharmacyDrugRepertoryMapper;

    @Autowired
    private DiagnosisMapper diagnosisMapper;

    @Autowired
    private MedicalExaminationMapper medicalExaminationMapper;

    @Autowired
    private MedicationAdviceMapper medicationAdviceMapper;

    @Autowired
    private SaveDataReceiveMapper dataReceiveMapper;

    @Autowired
    private HisService hisService;

    @Autowired
    private CCRMcycleSummaryMapper ccrMcycleSummaryMapper;

    @Autowired
    private CHKLSTDATAMapper chklstdataMapper;

    @Resource
    private CommonsService commonsService;

    /**
     * Appended to the uppercase hex of the first MD5 round in getMd5, so it changes every digest
     * sent by the order, patient and order-status calls; the default applies when the property is
     * missing.
     */
    @Value("${hospital.salt:111111}")
    private String salt;

    /**
     * Plays the same role as salt but only in getMd5Msg, which signs the template-message request
     * in getRsp.
     */
    @Value("${dfinfo.100001.key:pass}")
    private String key;

    /**
     * Shared by all instances and created on first use: every method that calls it checks for
     * null, constructs one if needed, and reuses it on later calls.
     */
    private static H100001RemoteInterfaceCaller h100001RemoteInterfaceCaller;

    private static H100008RemoteInterfaceCaller h100008RemoteInterfaceCaller;

    /**
     * Produces an 18-character timestamp (4-digit year, month, day, hour, minute, second, then
     * milliseconds padded to four digits) that begins every transaction number; being static, one
     * formatter is shared by all calls.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSSS");

    /**
     * Number of hex characters cut from a UUID and appended to the timestamp in transactionNum,
     * giving 28-character transaction numbers.
     */
    private static final int RANDOM_STRING_LENGTH = 10;

    /**
     * Destination for the medication-order groups in getMedicalAdviceByTimeFrame; pushToMq stores
     * this topic's name with each message it records.
     */
    @Autowired
    @Qualifier("dfsic.medicationAdviceTopic")
    private Topic medicationAdviceTopic;

    /**
     * Destination for the examination-order groups, handled the same way as the medication topic.
     */
    @Autowired
    @Qualifier("dfsic.medicalExaminationTopic")
    private Topic medicalExaminationTopic;

    @Autowired
    private DfsicMQMsgSender producer;

    /**
     * Receives one MQMessageRecord for each message that pushToMq sends.
     */
    @Autowired
    private MQMsgRecordMapper mqMsgRecordMapper;

    /**
     * Phrases searched for in clinic-record text by getTrialRecord; each one found is appended to
     * the other-factors text at most once, because phrases already present are skipped.
     */
    private static List<String> infertilityFemaleFactorList = new ArrayList<>();

    /**
     * Searched for in the same way, but appended each time a matching record is found; the first
     * match also sets the semen status when it is still blank.
     */
    private static List<String> infertilityMaleFactorList = new ArrayList<>();

    /**
     * Second halves for containsFallopianTubeKeyword: a record sets the fallopian-tube flag when
     * one of these follows the fixed prefix with no listed punctuation or whitespace in between.
     */
    private static List<String> fallopianTubeFactorList = new ArrayList<>();

    static {
        // Filled once when the class loads; the shown code only reads these static lists
        // afterwards.
        infertilityFemaleFactorList.addAll(Arrays.asList("多囊卵巢综合症", "PCOS", "排卵障碍", "子宫内膜异位症"
                , "巧囊", "巧克力样囊肿", "卵巢功能减退", "原发不孕", "继发不孕", "男方无精", "异位妊娠", "复发性流产"
                , "宫腔粘连", "子宫内膜息肉", "子宫内膜炎", "输卵管积水",
                "输卵管梗阻", "输卵管因素"));
        infertilityMaleFactorList.addAll(Arrays.asList("弱精", "无精"));
        fallopianTubeFactorList.addAll(Arrays.asList("因素", "梗阻", "阻塞", "积水", "粘连", "不通", "不畅", "异常"));
    }

    /**
     * Resolves the request into per-patient query sets, merges their patient ids, card numbers and
     * visit numbers into lists, and asks the check-list mapper for LIS and microbe reports in the
     * time range. When neither an identity number nor identifiers were given, an empty list comes
     * back without a mapper call.
     */
    @Override
    public List<CommonLisReportVO> getLisReport(ReqCtrlRequestQuery query) {
        List<CommonLisReportVO> result = new ArrayList<>();
        List<BaseQuery> baseQueries = handleParamsToBaseQueries(query);
        if (CollectionUtil.isEmpty(baseQueries)) {
            return result;
        }
        Map<String, List<String>> paramsMap = handleParamsToCollections(baseQueries);
        logger.info("获取LIS报告,业务查询参数:{}", paramsMap.toString());

        // A list is null here when no query set carried that field, because
        // handleParamsToCollections adds a key only after it sees a non-blank value; the mapper
        // then receives null.
        result = checkListMapper.getReportList(query.getIdCardNumber(), query.getBeginTime(), query.getEndTime(),
                paramsMap.get(BaseQueryEnum.PATIENTID.getName()), paramsMap.get(BaseQueryEnum.MEDICALCARDNUMBER.getName()),
                paramsMap.get(BaseQueryEnum.VISITNUM.getName()), Arrays.asList(DataTypeEnum.LIS.getValue(), DataTypeEnum.MICROBE.getValue()));

        // Every row gets the request's identity number, which is null when only unique identifiers
        // were supplied.
        result.forEach(item -> item.setIdCardNumber(query.getIdCardNumber()));
        return result;
    }

    /**
     * Follows the same path as getLisReport and differs only in asking for the PACS data type.
     */
    @Override
    public List<CommonLisReportVO> getPacsReport(ReqCtrlRequestQuery query) {
        List<CommonLisReportVO> result = new ArrayList<>();
        List<BaseQuery> baseQueries = handleParamsToBaseQueries(query);
        if (CollectionUtil.isEmpty(baseQueries)) {
            return result;
        }
        Map<String, List<String>> paramsMap = handleParamsToCollections(baseQueries);
        logger.info("获取PACS报告,业务查询参数:{}", paramsMap.toString());

        result = checkListMapper.getReportList(query.getIdCardNumber(), query.getBeginTime(), query.getEndTime(),
                paramsMap.get(BaseQueryEnum.PATIENTID.getName()), paramsMap.get(BaseQueryEnum.MEDICALCARDNUMBER.getName()),
                paramsMap.get(BaseQueryEnum.VISITNUM.getName()), Arrays.asList(DataTypeEnum.PACS.getValue()));

        result.forEach(item -> item.setIdCardNumber(query.getIdCardNumber()));
        return result;
    }

    /**
     * Unlike the two methods above, this uses only patient ids: the mapper is queried separately
     * for every requested report name and every patient id, and the flat rows are grouped into
     * reports. No patient ids, or no report names, gives an empty list.
     */
    @Override
    public List<CommonLisReportVO> getReport(ReqCtrlRequestQuery query) {
        List<CommonLisReportVO> result = new ArrayList<>();
        List<BaseQuery> baseQueries = handleParamsToBaseQueries(query);
        if (CollectionUtil.isEmpty(baseQueries)) {
            return result;
        }
        Map<String, List<String>> paramsMap = handleParamsToCollections(baseQueries);
        List<String> pidList = paramsMap.get(BaseQueryEnum.PATIENTID.getName());
        if (CollectionUtils.isNotEmpty(pidList)) {
            logger.info("获取报告数据,业务查询参数:{}", paramsMap.toString());

            // With no names the loops below run zero times, so the result stays empty even when
            // patient ids exist.
            List<String> reportNameList = !CollectionUtils.isEmpty(query.getReportNameList()) ? query.getReportNameList() : Collections.emptyList();
            for (int i = 0; i < reportNameList.size(); i++) {
                for (String pid : pidList) {
                    // formatEndDate needs endTime as yyyy-MM-dd; any other string makes
                    // LocalDate.parse throw, which ends the whole request. The conversion is
                    // repeated for every name and patient pair.
                    List<LisOrPacsEntity> reportListByReportName = checkListMapper.getReportListByReportName(query.getBeginTime(), formatEndDate(query.getEndTime()),
                            pid,
                            reportNameList.get(i));
                    if (!CollectionUtil.isEmpty(reportListByReportName)) {
                        // lisAndPacsStruct groups only within one query's rows, so a report
                        // returned for two names appears as two objects until the distinct step
                        // below.
                        result.addAll(lisAndPacsStruct(reportListByReportName));
                    }
                }
            }
            // Removes repeats by CommonLisReportVO equality and keeps first occurrences in loop
            // order (report name, then patient id).
            result = result.stream().distinct().collect(Collectors.toList());
            result.forEach(item -> item.setIdCardNumber(query.getIdCardNumber()));

        }
        return result;

    }

    /**
     * Delegates to the remote caller chosen by hospital code, using the guide-note interface
     * configuration.
     */
    @Override
    public List<GuideNoteVo> getInspectionGuideNotes(String clinicCode, String doctCode, String requestId) {
        return ApiUtils.getRemoteInterfaceCaller(hospitalCode).getInspectionGuideNotes(clinicCode, doctCode,
                        configUtil.getInterfaceConfig(DataTypeEnum.GUIDE_NOTE.getCode()), requestId);
    }

    /**
     * Same as getInspectionGuideNotes, but it also passes the prescription sequence and calls the
     * drug variant.
     */
    @Override
    public List<GuideNoteVo> getDrugGuideNotes(String clinicCode, String doctCode, String recipeSeq, String requestId) {
        return ApiUtils.getRemoteInterfaceCaller(hospitalCode)
                .getDrugGudieNotes(clinicCode, doctCode, recipeSeq, configUtil.getInterfaceConfig(DataTypeEnum.GUIDE_NOTE.getCode()), requestId);
    }

    /**
     * Passes straight through to the remote caller with the HIS medication-advice configuration;
     * no local data is read.
     */
    @Override
    public List<MedicationAdvice> getMedicaltionAdvice(String medicalcardNumber, String idCardNumber, String startTime, String endTime, String requestId) {
        return ApiUtils.getRemoteInterfaceCaller(hospitalCode)
                .getMedicaltionAdvice(configUtil.getInterfaceConfig(DataTypeEnum.HIS_MEDICATION_ADVICE.getCode()), medicalcardNumber, idCardNumber,
                        startTime, endTime, requestId);
    }

    /**
     * Passes straight through as above, using the examination configuration.
     */
    @Override
    public List<MedicalAdviceCheck> getMecialAdviceCheck(String medicalcardNumber, String idCardNumber, String startTime, String endTime, String requestId) {
        return ApiUtils.getRemoteInterfaceCaller(hospitalCode)
                .getMecialAdviceCheck(configUtil.getInterfaceConfig(DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode()), medicalcardNumber, idCardNumber,
                        startTime, endTime,
                        requestId);
    }

    @Override
    public List<DiagnosisQuery> getDiagnosisQuery(String idCardNumber) {
        // The query holds only the identity number, so handleParamsToBaseQueries takes its
        // identity-only branch and looks the patient up in HIS; a blank number yields no query
        // sets and an empty list.
        ReqCtrlRequestQuery query = new ReqCtrlRequestQuery();
        query.setIdCardNumber(idCardNumber);
        List<BaseQuery> baseQueries = handleParamsToBaseQueries(query);
        if (CollectionUtil.isEmpty(baseQueries)) {
            return Collections.emptyList();
        }
        Map<String, List<String>> paramsMap = handleParamsToCollections(baseQueries);
        logger.info("获取诊断数据,业务查询参数:{}", paramsMap.toString());

        // 特殊处理
        if (Objects.equals("100065", hospitalCode)) {
            // For one fixed hospital code the local diagnosis mapper is queried with the merged
            // patient ids and card numbers; every other code asks the remote caller by identity
            // number alone, and the merged lists are only logged.
            return diagnosisMapper.queryByIdCardNumber(idCardNumber, paramsMap.get(BaseQueryEnum.PATIENTID.getName()),
                    paramsMap.get(BaseQueryEnum.MEDICALCARDNUMBER.getName()));
        }
        return ApiUtils.getRemoteInterfaceCaller(hospitalCode)
                .getDiagnosis(idCardNumber, null, null,
                        configUtil.getInterfaceConfig(DataTypeEnum.DIAGNOSIS_GET.getCode()));
    }

    @Override
    public List<OutpatientPaymentVO> getPayInfo() {
        // Replays stored raw outpatient-payment responses: each DataReceive row is parsed by the
        // hospital's MQ parser using the row's own type and content, then saved through hisService
        // one row at a time.
        List<DataReceive> dataReceives = dataReceiveMapper.selectOutPayData();

        InterfaceConfig interfaceConfig;
        String conf = "<interfaceConfig>\n" +
                "    </interfaceConfig>";

        // XmlUtil turns the empty root element into an empty map, so the bean is an
        // InterfaceConfig with default field values; it is built once and shared by all rows.
        interfaceConfig = (InterfaceConfig) BeanUtil.mapToBean(XmlUtil.xmlToMap(conf), InterfaceConfig.class, true);
        dataReceives.forEach(dataReceive -> {
            List<OutpatientPaymentVO> paymentVOS = ApiUtils.getMqDataParser(hospitalCode).parseOutpatientPayment(dataReceive.getType(), dataReceive.getResponseContent(), interfaceConfig);
            // A failure while saving one row ends the loop, and the rows saved before it stay
            // saved.
            hisService.savePayment(paymentVOS);
            logger.info("入库成功本次大小:{}", paymentVOS.size());
        });

        // Callers always get null; the parsed payments are only persisted.
        return null;
    }

    /**
     * 将请求参数转换为业务所需的统一查询参数(1.His中存在对应数据，则直接使用。2.His中不存在时，使用证件号作为查询参数)
     * 确保每个患者使用1组数据,且都需要填充证件号参数
     *
     * @param query
     * @return
     */
    private List<BaseQuery> handleParamsToBaseQueries(ReqCtrlRequestQuery query) {
        String idCardNumber = query.getIdCardNumber();
        List<String> uniqueIdentifiers = query.getUniqueIdentifiers();
        List<BaseQuery> baseQueries = new ArrayList<>();

        // When neither input is given the list stays empty, and every caller treats that as
        // "return nothing".
        if (StringUtils.isBlank(idCardNumber) && CollectionUtil.isEmpty(uniqueIdentifiers)) {
            return baseQueries;
        }

        // 1.仅使用证件号查询时
        if (StringUtils.isNotBlank(idCardNumber) && CollectionUtil.isEmpty(uniqueIdentifiers)) {
            // Each HIS patient found under the identity number gets its own query set, built from
            // the HIS record.
            List<PatientInfoVO> patientInfoVOS = hisMapper.selectPatientInfoListByCredentialNumber(idCardNumber);
            if (CollectionUtil.isEmpty(patientInfoVOS)) {
                // When HIS has no patient, a single fallback set carries just the identity number;
                // the loop below then adds nothing.
                baseQueries.add(ParamUtil.initSpecailBaseQuery(idCardNumber, null));
            }
            for (PatientInfoVO vo : patientInfoVOS) {
                baseQueries.add(ParamUtil.initBaseQuery(vo));
            }
        } else if (StringUtils.isBlank(idCardNumber) && CollectionUtil.isNotEmpty(uniqueIdentifiers)) {
            // 仅使用ihis传来的唯一标识查询
            for (String uniqueIdentication : uniqueIdentifiers) {
                // Each identifier becomes its own set with no identity number.
                baseQueries.add(ParamUtil.initSpecailBaseQuery(null, uniqueIdentication));
            }
        } else {
            // 包含多种查询参数,确保每个患者仅使用一组参数。使用证件号查询到的,优先级大于使用唯一标识的。
            List<PatientInfoVO> patientInfoVOS = hisMapper.selectPatientInfoListByCredentialNumber(idCardNumber);
            // getUnion receives baseQueries and its return value is ignored, so this branch
            // returns whatever getUnion added to that list.
            ParamUtil.getUnion(baseQueries, patientInfoVOS, uniqueIdentifiers, idCardNumber);
        }

        return baseQueries;
    }

    /**
     * 将List<BaseQuery>转为Map<String, List<String>>
     *
     * @param baseQueries
     * @return
     */
    private Map<String, List<String>> handleParamsToCollections(List<BaseQuery> baseQueries) {
        // Keys appear only for fields with at least one non-blank value; the list that
        // getOrDefault creates for a missing key is dropped unless a value is added to it. For
        // example, sets with patient ids A, A, B and no card numbers give a patient-id list A, A,
        // B and no card-number key.
        Map<String, List<String>> paramMap = new HashMap<>();
        for (BaseQuery baseQuery : baseQueries) {
            List<String> patientIds = paramMap.getOrDefault(BaseQueryEnum.PATIENTID.getName(), new ArrayList<>());
            if (StringUtils.isNotBlank(baseQuery.getPatientId())) {
                patientIds.add(baseQuery.getPatientId());
                paramMap.put(BaseQueryEnum.PATIENTID.getName(), patientIds);
            }
            List<String> medicalCardNumberIds = paramMap.getOrDefault(BaseQueryEnum.MEDICALCARDNUMBER.getName(), new ArrayList<>());
            if (StringUtils.isNotBlank(baseQuery.getMedicalCardNumber())) {
                medicalCardNumberIds.add(baseQuery.getMedicalCardNumber());
                paramMap.put(BaseQueryEnum.MEDICALCARDNUMBER.getName(), medicalCardNumberIds);
            }
            List<String> visitNums = paramMap.getOrDefault(BaseQueryEnum.VISITNUM.getName(), new ArrayList<>());
            if (StringUtils.isNotBlank(baseQuery.getVisitNum())) {
                visitNums.add(baseQuery.getVisitNum());
                paramMap.put(BaseQueryEnum.VISITNUM.getName(), visitNums);
            }
        }
        // Deduplicates each list and keeps first-seen order, so A, A, B becomes A, B. Replacing
        // the values of existing keys during this keySet loop does not change the map's structure.
        Set<String> keys = paramMap.keySet();
        for (String key : keys) {
            paramMap.put(key, paramMap.get(key).stream().distinct().collect(Collectors.toList()));
        }
        return paramMap;

    }

    /**
     * 结束时间格式化
     * <p>
     * 结束时间为 2022-11-20，其实是需要查询到当天的23:59:59
     */
    public String formatEndDate(String endDate) {
        // The LocalTime taken from LocalDateTime.MAX is 23:59:59.999999999, and the formatter
        // keeps only whole seconds, so a yyyy-MM-dd input comes back as the same date followed by
        // 23:59:59. Input that has a time part, or null, makes LocalDate.parse throw.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDate date = LocalDate.parse(endDate);
        LocalDateTime resultTime = LocalDateTime.of(date, LocalTime.from(LocalDateTime.MAX));
        String endTimeStr = resultTime.format(formatter);
        return endTimeStr;
    }

    /**
     * Turns flat report rows into one report per inspection report id. The first row of an id
     * supplies the report fields through mapToLisVO, and every row, the first included, adds one
     * result item through mapToLisReportVO. Output order follows the HashMap, not the input, and
     * rows with a null id merge under the single null key.
     */
    public List<CommonLisReportVO> lisAndPacsStruct(List<LisOrPacsEntity> list) {
        Map<String, CommonLisReportVO> resultMap = new HashMap<>();
        for (LisOrPacsEntity lisOrPacsEntity : list) {
            if (resultMap.containsKey(lisOrPacsEntity.getInspectionReportId())) {
                // 复用之前构造测试项结构
                CommonLisReportVO.LisReportResultVO lisReportResultVO = LisStruct.INSTINCT.mapToLisReportVO(lisOrPacsEntity);
                // 添加到数据
                resultMap.get(lisOrPacsEntity.getInspectionReportId()).getReportResultList().add(lisReportResultVO);
            } else {
                CommonLisReportVO commonLisReportVO = LisStruct.INSTINCT.mapToLisVO(lisOrPacsEntity);
                commonLisReportVO.setReportResultList(new ArrayList<>());
                CommonLisReportVO.LisReportResultVO lisReportResultVO = LisStruct.INSTINCT.mapToLisReportVO(lisOrPacsEntity);
                commonLisReportVO.getReportResultList().add(lisReportResultVO);
                resultMap.put(lisOrPacsEntity.getInspectionReportId(), commonLisReportVO);
            }
        }
        return new ArrayList<>(resultMap.values());
    }

    /**
     * Stamps the DTO with a new transaction number before signing, because that number is part of
     * the signed string. Fields are concatenated in a fixed order, and a null field enters as the
     * text null. The response is stored as JSON in the data-receive table after the call, so a
     * call that throws stores nothing.
     */
    @Override
    public SendTemplateMsgRsp getRsp(AlipayWechatPayDTO dto) {
        dto.setSNid(transactionNum());
        String md5 = getMd5Msg(dto.getSNid() + dto.getUserName() + dto.getPassWord()
                + dto.getTemplateNo() + dto.getStrXml()
                + dto.getIsSendWX() + dto.getIsSendAL());
        dto.setDigest(md5);
        InterfaceConfig interfaceConfig = configUtil.getInterfaceConfig("TEMPLATE_MSG");

        if (h100001RemoteInterfaceCaller == null) {
            h100001RemoteInterfaceCaller = new H100001RemoteInterfaceCaller();
        }
        SendTemplateMsgRsp msgInfo = h100001RemoteInterfaceCaller.getMsgInfo(interfaceConfig, dto);
        DataReceive dataReceive = new DataReceive();
        dataReceive.setType("支付宝/微信发送模版消息");
        dataReceive.setId(IdUtil.simpleUUID());
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setResponseContent(JSONUtil.toJsonStr(msgInfo));
        dataReceiveMapper.insertData(dataReceive);
        return msgInfo;
    }

    @Override
    public PatientInfoVO getPatientInfo(String cardNo, String cardTypeId) {
        // One transaction number is both signed and sent, so the remote side can recompute the
        // digest from the same number, card number and card type.
        String num = transactionNum();
        String digest = getMd5(num + cardNo + cardTypeId);

        InterfaceConfig interfaceConfig = configUtil.getInterfaceConfig("PUBLIC_BASIC_INFO");

        if (h100001RemoteInterfaceCaller == null) {
            h100001RemoteInterfaceCaller = new H100001RemoteInterfaceCaller();
        }
        return h100001RemoteInterfaceCaller.getPatientInfo(interfaceConfig, cardTypeId, num, cardNo, digest);
    }

    @Override
    public OrderBillStatusVo takeOrder(TakeOrderDto dto) {
        // Fills the order template with escaped DTO values, signs the transaction number plus the
        // resulting XML, and writes the XML, number and digest back onto the caller's DTO before
        // sending it.
        String num = transactionNum();

        InterfaceConfig interfaceConfig = configUtil.getInterfaceConfig("TAKE_ORDER");

        // DataSrc is fixed in the template, so the {DataSrc} replacement in replaceOrderXml finds
        // nothing to replace here.
        String dataNode = "<Params><Computerno>{Computerno}</Computerno><CardID>{CardID}</CardID>" +
                "<DataSrc>23</DataSrc><EmpID_Doct>{EmpID_Doct}</EmpID_Doct>" +
                "<OrgID_Diag>{OrgID_Diag}</OrgID_Diag>" +
                "<DictGroupID>{DictGroupID}</DictGroupID>" +
                "<OrdQuantity>{OrdQuantity}</OrdQuantity></Params>";

        String orderXml = replaceOrderXml(dataNode, dto);
        // The digest covers exactly the string stored on the DTO, so any change made to the XML
        // after this line would no longer match the signature.
        String digest = getMd5(num + orderXml);
        dto.setOrderXml(orderXml);
        dto.setTranId(num);
        dto.setDigest(digest);

        if (h100001RemoteInterfaceCaller == null) {
            h100001RemoteInterfaceCaller = new H100001RemoteInterfaceCaller();
        }
        return h100001RemoteInterfaceCaller.getMakeMedical(interfaceConfig, dto);
    }

    @Override
    public OrderBillStatusVo deleteOrder(DeleteOrderDto dto) {
        // Unlike takeOrder, the DTO carries the entity-encoded form of the XML, while the digest
        // is computed over the decoded tag form.
        String num = transactionNum();
        InterfaceConfig interfaceConfig = configUtil.getInterfaceConfig("DELETE_ORDER");

        // Angle brackets are written here as entities, so after replacement the whole parameter
        // block is text rather than nested elements.
        String dataNode = "&lt;Params&gt;&lt;CardID&gt;{CardID}&lt;/CardID&gt;" +
                "&lt;OrdID&gt;{OrdID}&lt;/OrdID&gt;" +
                "&lt;Computerno&gt;{Computerno}&lt;/Computerno&gt;" +
                "&lt;DataSrc&gt;23&lt;/DataSrc&gt;&lt;/Params&gt;";

        // 这个变量是用来传到service层中使用的
        String orderXml = replaceDeleteOrderXml(dataNode, dto);
        dto.setOrderXml(orderXml);

        // 传到service层中使用的变量不需要替换这些特殊的html符号，这个变量是用来做md5生成签名使用的
        String digestOrderXml = orderXml.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        String digest = getMd5(num + digestOrderXml);
        dto.setTranId(num);
        dto.setDigest(digest);
        if (h100001RemoteInterfaceCaller == null) {
            h100001RemoteInterfaceCaller = new H100001RemoteInterfaceCaller();
        }
        return h100001RemoteInterfaceCaller.getDeleteMedical(interfaceConfig, dto);
    }

    @Override
    public ChargeConfirmationResponse saveConfirmFee(ChargeConfirmationReq req) {
        // Sends the fee confirmation through the H100008 caller without local signing, using the
        // interface configuration looked up by a fixed key.
        InterfaceConfig interfaceConfig = configUtil.getInterfaceConfig("SAVE_CONFIRM_FEE");
        if (h100008RemoteInterfaceCaller == null) {
            h100008RemoteInterfaceCaller = new H100008RemoteInterfaceCaller();
        }
        return h100008RemoteInterfaceCaller.saveConfirmFee(interfaceConfig, req);
    }

    @Override
    public ChargeConfirmationResponse applyConfirmFee(RefundApplicationReq req) {
        // Same pattern as saveConfirmFee, for refund applications.
        InterfaceConfig interfaceConfig = configUtil.getInterfaceConfig("APPLY_CONFIRM_FEE");
        if (h100008RemoteInterfaceCaller == null) {
            h100008RemoteInterfaceCaller = new H100008RemoteInterfaceCaller();
        }
        return h100008RemoteInterfaceCaller.applyConfirmFee(interfaceConfig, req);
    }

    @Override
    public TrialRecord getTrialRecord(String medicalCardNumber) {

        // Builds one TrialRecord from the newest EMR row, then enriches it in turn from older EMR
        // rows, cycle summaries, fertility records, clinic records, patient info and lab results,
        // and applies normalisation rules last. Rows are maps keyed by column labels and read with
        // getOrDefault and a cast, so a value of another type throws ClassCastException.
        List<Map<String, Object>> ccrmEmrs = ccrMcycleSummaryMapper.getEmr(medicalCardNumber);
        List<Map<String, Object>> cycleSummaryInfos = ccrMcycleSummaryMapper.getCycleSummaryInfo(medicalCardNumber);
        logger.debug("获取ivf-et试验记录信息^ccrmEmrs:{}", JSON.toJSONString(ccrmEmrs));
        logger.debug("获取ivf-et试验记录信息^cycleSummaryInfos:{}", JSON.toJSONString(cycleSummaryInfos));

        // This query object is reused at the end for the patient-info lookup.
        ChiefComplaintQuery query = new ChiefComplaintQuery();
        query.setMedicalCardNumber(medicalCardNumber);
        List<FertilityRecordVO> fertilityRecordVOS = commonsService.fertilityInfo(query);
        List<ClinicMedicRecordVO> clinicMedicRecordVOList = commonsService.patientRecordMr(query);
        logger.debug("获取ivf-et试验记录信息^fertilityRecordVOS:{}", JSON.toJSONString(fertilityRecordVOS));
        logger.debug("获取ivf-et试验记录信息^clinicMedicRecordVOList:{}", JSON.toJSONString(clinicMedicRecordVOList));
        // Puts the newest registration first: REGCOD is compared as text in descending order, and
        // a missing REGCOD counts as empty text, which sorts last. Everything below relies on the
        // first row being the newest.
        Collections.sort(ccrmEmrs, (e1, e2) -> {
            String e1regcod = (String) e1.getOrDefault("REGCOD", "");
            String e2regcod = (String) e2.getOrDefault("REGCOD", "");
            return e2regcod.compareTo(e1regcod);
        });
        // Both lists are sorted newest first by visit-time text; visit times must be non-null,
        // since compareTo is called on them.
        Collections.sort(fertilityRecordVOS, (f1, f2) -> f2.getVisitTime().compareTo(f1.getVisitTime()));
        Collections.sort(clinicMedicRecordVOList, (c1, c2) -> c2.getVisitTime().compareTo(c1.getVisitTime()));

        TrialRecord trialRecord = new TrialRecord();
        trialRecord.setMedicalCardNumber(medicalCardNumber);
        // lastData stays true only until the first, newest row has been handled.
        boolean lastData = true;
        String lastMenstrualPeriod = "";
        String manName;
        // currentMenstrualPeriod tracks the LMP parsed for each row after the first;
        // secondMenstrualPeriod keeps the first such date and later serves as the cutoff for
        // scanning clinic records.
        Date currentMenstrualPeriod = null;
        Date secondMenstrualPeriod = null;
        // lastMenstrualPeriodDate holds the first LMP stored, normally the newest row's.
        Date lastMenstrualPeriodDate = null;
        // Set to false when the newest row had no infertility type, which later lets the
        // clinic-record pass upgrade the type.
        boolean hasInfertilityType = true;
        boolean swapSpouses = false;
        manName = null;
        boolean hasRecord = false;
        for (Map<String, Object> emr : ccrmEmrs) {
            hasRecord = true;

            String menstrualPeriod = (String) emr.getOrDefault("治疗中的末次月经", "");
            // A row without an LMP may borrow one, but only the newest row and only when its
            // registration month is the current or previous month: clinic records are scanned
            // newest first, and the first LMP extracted from their present-illness text is used.
            if (StringUtils.isBlank(menstrualPeriod)) {
                // 获取当前挂号时间
                String regCode = (String) emr.getOrDefault("REGCOD", "");
                boolean nextMonth = isNextMonth(regCode);
                if (nextMonth && lastData) {
                    for (ClinicMedicRecordVO clinicMedicRecordVO : clinicMedicRecordVOList) {
                        String historyOfPresentIllness = clinicMedicRecordVO.getHistoryOfPresentIllness();
                        // 通过解析最新的病例信息
                        menstrualPeriod = TextUtils.extractLMPDate(historyOfPresentIllness);
                        logger.debug("获取ivf-et试验记录信息^通过解析最新的lmp数据");

                        if (StringUtils.isNotBlank(menstrualPeriod)) {
                            break;
                        }
                    }
                }
            }
            try {
                logger.debug("获取ivf-et试验记录信息^解析ccrmemr数据获取到的末次月经日期： {}", menstrualPeriod);
                // While no LMP has been stored yet, this row's date fills it; after that the date
                // becomes the current LMP, and the first of those becomes the second LMP. A parse
                // exception is logged and the row is still processed below.
                if (lastMenstrualPeriodDate == null) {
                    lastMenstrualPeriodDate = DateUtils.parseDate(menstrualPeriod);
                } else {
                    currentMenstrualPeriod = DateUtils.parseDate(menstrualPeriod);
                    secondMenstrualPeriod = secondMenstrualPeriod == null ? currentMenstrualPeriod : secondMenstrualPeriod;
                }
                logger.debug("获取ivf-et试验记录信息^设置末次月经，last:{},cur:{}", lastMenstrualPeriodDate, currentMenstrualPeriod);
            } catch (Exception e) {
                logger.error("----getTrialRecord---格式化治疗中的末次月经 {}失败,跳过当前", lastMenstrualPeriod);
            }

            if (lastData) {
                // 获取最近的一次的就诊记录。
                lastData = false;

                // 根据最近治疗中的末次月经，来获取当前病例数据
                trialRecord.setLastMenstrualPeriod(lastMenstrualPeriodDate);

                // 女方姓名
                String femaleName = (String) emr.getOrDefault("女方姓名", "");
                trialRecord.setFemaleName(femaleName);
                // 男方姓名
                String maleName = (String) emr.getOrDefault("男方姓名", "");
                trialRecord.setMaleName(maleName);
                manName = (String) emr.getOrDefault("manName", "");
                if (!maleName.contains(manName)) {
                    swapSpouses = true;
                }

                // 序号
                String sequenceNumber = (String) emr.getOrDefault("sequenceNumber", "");
                trialRecord.setSequenceNumber(sequenceNumber);
                // 男方就诊卡号
                String maleMedicalCardNumber = (String) emr.getOrDefault("maleMedicalCardNumber", "");
                trialRecord.setMaleMedicalCardNumber(maleMedicalCardNumber);
                // 联系电话
                String phone = (String) emr.getOrDefault("联系电话", "");
                trialRecord.setPhone(phone);
                // 不孕类型
                String infertilityType = (String) emr.getOrDefault("不孕类型", "");
                trialRecord.setInfertilityType(infertilityType);

                // 处理不孕年限
                BigDecimal preInfertilityYear = (BigDecimal) emr.getOrDefault("不孕年限", null);
                BigDecimal zero = BigDecimal.valueOf(0.0);
                if (preInfertilityYear != null && zero.compareTo(preInfertilityYear) != 0) {
                    trialRecord.setInfertilityYears(calculateTheNumberOfYearsOfInfertility(preInfertilityYear, lastMenstrualPeriodDate));
                    logger.debug("首次计算不孕年限,pre:{}, preDate:{},cur:{}", preInfertilityYear, JSON.toJSONString(lastMenstrualPeriodDate), trialRecord.getInfertilityYears());
                }

                // 是否男方因素
                String isMaleFactors = (String) emr.getOrDefault("是否男方因素", "");
                trialRecord.setIsMaleFactors(isMaleFactors);
                // 男方不孕因素
                String maleFactors = (String) emr.getOrDefault("男方不孕因素", "");
                // The literal 其他 is treated as no value and leaves male factors unset.
                if (!"其他".equals(maleFactors)) {
                    trialRecord.setMaleFactors(maleFactors);
                }
                // 妊娠G
                Integer g = (Integer) emr.getOrDefault("妊娠G", 0);
                trialRecord.setG(g);
                // 产P
                String p = (String) emr.getOrDefault("产P", "0");
                trialRecord.setP(Integer.valueOf(p));
                // HCG日期
                String obtDate = (String) emr.getOrDefault("打针日期", "");
                trialRecord.setHCGDate(obtDate);
                // HCG时间
                String obtTime = (String) emr.getOrDefault("打针时间", "");
                trialRecord.setHCGTime(obtTime);
                // HCG时间段
                String hCGTimePeriod = (String) emr.getOrDefault("HCG时间段", "");
                trialRecord.setHCGTimePeriod(hCGTimePeriod);

                // 病历号
                String medicalRecord = (String) emr.getOrDefault("病历号", "");
                trialRecord.setMedicalRecord(medicalRecord);
                // (女方)输卵管因素
                String fallopianTubeFactors = (String) emr.getOrDefault("是否输卵管因素", "");
                if ("是".equals(fallopianTubeFactors)) {
                    trialRecord.setFallopianTubeFactors("是");

                } else {
                    trialRecord.setFallopianTubeFactors(fallopianTubeFactors);

                }

                // 滴虫
                String vaginitisTrichomonas = (String) emr.getOrDefault("滴虫", "");
                // The vaginitis flags are kept only as 1 or blank; handlerFemaleForLis writes only
                // blank fields, so it can later fill a blank flag with 1 or 0.
                if ("1".equals(vaginitisTrichomonas)) {
                    trialRecord.setVaginitisTrichomonas("1");
                } else {
                    trialRecord.setVaginitisTrichomonas("");
                }
                // 细菌
                String vaginitisBacterial = (String) emr.getOrDefault("细菌", "");
                if ("1".equals(vaginitisBacterial)) {

                    trialRecord.setVaginitisBacterial("1");
                } else {
                    trialRecord.setVaginitisBacterial("");
                }
                // 霉菌
                String vaginitisFungal = (String) emr.getOrDefault("霉菌", "");
                if ("1".equals(vaginitisFungal)) {

                    trialRecord.setVaginitisFungal("1");
                } else {
                    trialRecord.setVaginitisFungal("");
                }
                // 其他
                String vaginitisOther = (String) emr.getOrDefault("其他", "");
                if ("1".equals(vaginitisOther)) {

                    trialRecord.setVaginitisOther("1");
                } else {
                    trialRecord.setVaginitisOther("");
                }

                // 男方精液
                String semenStatus = (String) emr.getOrDefault("男方精液", "");
                trialRecord.setSemenStatus(semenStatus);

                // (女方)其他因素
                String otherFactors = (String) emr.getOrDefault("女方因素", "");
                trialRecord.setOtherFactors(otherFactors);
                // 有关技术1
                String relevantTechnique1 = (String) emr.getOrDefault("相关技术1", "");
                // 有关技术2
                String relevantTechnique2 = (String) emr.getOrDefault("相关技术2", "");
                // The two technique values are joined with no separator.
                trialRecord.setRelevantTechnique(relevantTechnique1 + relevantTechnique2);

                // 取卵日期
                String eggRetrievalDate = (String) emr.getOrDefault("取卵日期", "");
                // 取卵时间
                String eggRetrievalTime = (String) emr.getOrDefault("取卵时间", "");
                trialRecord.setEggRetrievalDate(eggRetrievalDate);
                trialRecord.setEggRetrievalTime(eggRetrievalTime);

                // 备注
                String remark = (String) emr.getOrDefault("备注", "");
                trialRecord.setRemark(remark);
                // 阳性体征
                String positiveFeature = (String) emr.getOrDefault("阳性体征", "");
                trialRecord.setPositiveFeature(positiveFeature);

                // HCG日期
                List<TrialRecord.Hcg> hcgs = new ArrayList<>();
                trialRecord.setHcgs(hcgs);
                TrialRecord.Hcg hcg = new TrialRecord.Hcg();
                String hCGDate = (String) emr.getOrDefault("HCG日期", "");
                String hCGTime = (String) emr.getOrDefault("HCG时间", "");
                if (StringUtils.isNotBlank(hCGDate)) {
                    hcg.setHCGDate(hCGDate);
                    hcg.setHCGTime(hCGTime);
                    hcgs.add(hcg);

                }


                // IVF数据
                List<TrialRecord.IVF> ivfs = new ArrayList<>();
                // The IVF and IUI lists start empty and only older rows add entries, so the newest
                // row never becomes an IVF or IUI entry.
                trialRecord.setIvfs(ivfs);

                // IUI数据
                List<TrialRecord.IVF> iuis = new ArrayList<>();
                trialRecord.setIuis(iuis);
                trialRecord.setIuiCount(0);

            } else {

                // 处理不孕年限
                if (StringUtils.isBlank(trialRecord.getInfertilityYears())) {
                    BigDecimal preInfertilityYear = (BigDecimal) emr.getOrDefault("不孕年限", null);
                    BigDecimal zero = BigDecimal.valueOf(0.0);
                    if (preInfertilityYear != null && zero.compareTo(preInfertilityYear) != 0) {
                        trialRecord.setInfertilityYears(calculateTheNumberOfYearsOfInfertility(preInfertilityYear, currentMenstrualPeriod));
                        logger.debug("计算不孕年限,pre:{}, preDate:{},cur:{}", preInfertilityYear, JSON.toJSONString(currentMenstrualPeriod), trialRecord.getInfertilityYears());

                    }
                }

                String maleName = (String) emr.getOrDefault("男方姓名", "");
                if (!maleName.contains(manName)) {
                    // 当前与配偶关系不对
                    swapSpouses = true;
                }
                // 处理配偶就诊卡号
                if (StringUtils.isBlank(trialRecord.getMaleMedicalCardNumber())) {
                    String maleMedicalCardNumber = (String) emr.getOrDefault("maleMedicalCardNumber", "");
                    trialRecord.setMaleMedicalCardNumber(maleMedicalCardNumber);
                }

                // 处理不孕症类型
                if (StringUtils.isBlank(trialRecord.getInfertilityType())) {
                    // Recording that the newest row had no type lets the clinic-record pass below
                    // change 原发不孕 to 继发不孕.
                    hasInfertilityType = false;
                    String infertilityType = (String) emr.getOrDefault("不孕类型", "");
                    trialRecord.setInfertilityType(infertilityType);
                }

                // 非末次月经，但在距离7天
                boolean withinSevenDays = DateUtils.isWithinSevenDays(lastMenstrualPeriodDate, currentMenstrualPeriod);
                // Rows whose LMP DateUtils.isWithinSevenDays judges close to the latest LMP also
                // add their HCG entries.
                if (withinSevenDays) {
                    TrialRecord.Hcg hcg = new TrialRecord.Hcg();

                    String hCGDate = (String) emr.getOrDefault("HCG日期", "");
                    String hCGTime = (String) emr.getOrDefault("HCG时间", "");
                    if (StringUtils.isNotBlank(hCGDate)) {
                        hcg.setHCGDate(hCGDate);
                        hcg.setHCGTime(hCGTime);
                        trialRecord.getHcgs().add(hcg);
                    }
                }

                // 拟授精方式
                String fertilizationMethod = (String) emr.getOrDefault("拟授精方式", "");
                logger.info("获取ivf-et试验记录信息^获取到的受精方式:{}", fertilizationMethod);
                // 根据参数判断是 IVF，ICSI，IUI
                if ("IVF".equals(fertilizationMethod) || "ICSI".equals(fertilizationMethod)) {
                    String eggRetrievalDate = (String) emr.getOrDefault("取卵日期", "");
                    if (StringUtils.isNotBlank(eggRetrievalDate)) {
                        trialRecord.setIvfCount(trialRecord.getIvfCount() != null ? trialRecord.getIvfCount() + 1 : 1);
                    }
                    if (trialRecord.getIvfs().size() < 3) {
                        TrialRecord.IVF ivf = new TrialRecord.IVF();

                        ivf.setLastMenstrualPeriod(currentMenstrualPeriod);
                        // 取卵时间
                        String eggRetrievalTime = (String) emr.getOrDefault("取卵时间", "");
                        ivf.setEggRetrievalDate(eggRetrievalDate);
                        ivf.setEggRetrievalTime(eggRetrievalTime);
                        ivf.setFertilizationMethod1(fertilizationMethod);

                        if (StringUtils.isNotBlank(eggRetrievalDate)) {
                            trialRecord.getIvfs().add(ivf);
                        }

                    }

                } else if ("IUI".equals(fertilizationMethod)) {
                    // IUI rows are always counted and listed, with no cap and no date requirement.
                    TrialRecord.IVF iui = new TrialRecord.IVF();
                    iui.setLastMenstrualPeriod(currentMenstrualPeriod);
                    iui.setFertilizationMethod1(fertilizationMethod);

                    iui.setFertilizationMethod(fertilizationMethod);
                    trialRecord.setIuiCount(trialRecord.getIuiCount() != null ? trialRecord.getIuiCount() + 1 : 1);
                    trialRecord.getIuis().add(iui);
                }
            }
        }

        // With no EMR rows, null is returned and none of the enrichment steps below run.
        if (!hasRecord) {
            logger.info("获取ivf-et试验记录信息^没有数据");
            return null;
        }
        logger.debug("获取ivf-et试验记录信息^解析ccrmEmr数据后实体data:{}", JSON.toJSONString(trialRecord));

        // 处理周期汇总信息
        Map<String, Map<String, Object>> cycleSummaryMap = new HashMap<>();

        // Cycle summaries are keyed by their LMP text, and a later summary with the same LMP
        // replaces an earlier one.
        for (Map<String, Object> cycleSummaryInfo : cycleSummaryInfos) {
            lastMenstrualPeriod = (String) cycleSummaryInfo.getOrDefault("末次月经", "");
            cycleSummaryMap.put(lastMenstrualPeriod, cycleSummaryInfo);
            if (DateUtils.formatDate(trialRecord.getLastMenstrualPeriod()).equals(lastMenstrualPeriod)) {
                // 此次月经就是最近的末次月经
                String orDefault = (String) cycleSummaryInfo.getOrDefault("INSWAY2", "");
            }
        }
        logger.debug("获取ivf-et试验记录信息^cycleSummaryMap信息:{}", JSON.toJSONString(cycleSummaryMap));
        if (trialRecord != null && trialRecord.getIvfs() != null) {
            for (TrialRecord.IVF ivf : trialRecord.getIvfs()) {
                // Each IVF entry finds its summary by formatting its own LMP with
                // DateUtils.formatDate, which must produce the same text as the summary keys; an
                // entry without a match keeps its counts unset.
                String lastMenstrual = DateUtils.formatDate(ivf.getLastMenstrualPeriod());
                Map<String, Object> stringObjectMap = cycleSummaryMap.get(lastMenstrual);
                logger.debug("获取ivf-et试验记录信息^获取单个的cycleSummary信息,last:{},data:{}", lastMenstrual, JSON.toJSONString(stringObjectMap));

                if (stringObjectMap != null) {
                    Integer eggRetrievalCount = (Integer) stringObjectMap.getOrDefault("获卵数", 0);
                    ivf.setEggRetrievalCount(eggRetrievalCount);
                    Integer twoPnCount = (Integer) stringObjectMap.getOrDefault("2PN数", 0);
                    ivf.setTwoPnCount(twoPnCount);
                    Integer mii = (Integer) stringObjectMap.getOrDefault("MII", 0);
                    ivf.setMii(mii);
                    Integer embryoTransferCount = (Integer) stringObjectMap.getOrDefault("移植胚胎数", 0);
                    ivf.setEmbryoTransferCount(embryoTransferCount);
                    String embryoTransferEvaluation = (String) stringObjectMap.getOrDefault("移植胚胎评价", "");
                    ivf.setEmbryoTransferEvaluation(embryoTransferEvaluation);
                    String insway2 = (String) stringObjectMap.getOrDefault("INSWAY2", "");
                    ivf.setFertilizationMethod(insway2);
                }
            }
        }


        // 获取ccrm中基础超声检查记录
        boolean hasLeftOvary = false;
        // Only the first qualifying record, the newest type 0 record visited no earlier than
        // midnight three days ago, sets the follicle counts. It also replaces the EMR's
        // egg-retrieval date, clears the retrieval time and sets the retrieved-egg count.
        for (FertilityRecordVO fertilityRecordVO : fertilityRecordVOS) {
            String visitTime = fertilityRecordVO.getVisitTime();

            if (!hasLeftOvary && "0".equals(fertilityRecordVO.getType()) && isAfterThreeDaysAgo(visitTime)) {
                // 将最近三天的基础超声的卵泡数皆数
                String leftOvary = fertilityRecordVO.getLeftOvary();
                // parseFollicleCounts returns the large, medium and small counts at indexes 0, 1
                // and 2.
                Integer[] integers = TextUtils.parseFollicleCounts(leftOvary);
                trialRecord.setLeftFollicleLarge(integers[0]);
                trialRecord.setLeftFollicleMedium(integers[1]);
                trialRecord.setLeftFollicleSmall(integers[2]);

                String rightOvary = fertilityRecordVO.getRightOvary();
                Integer[] integers1 = TextUtils.parseFollicleCounts(rightOvary);
                trialRecord.setRightFollicleLarge(integers1[0]);
                trialRecord.setRightFollicleMedium(integers1[1]);
                trialRecord.setRightFollicleSmall(integers1[2]);
                hasLeftOvary = true;
                // 取卵日期
                trialRecord.setEggRetrievalDate(fertilityRecordVO.getVisitTime());
                trialRecord.setEggRetrievalTime(null);

                // 获卵数
                trialRecord.setEggRetrievalCount(fertilityRecordVO.getRetrievedEggs());
            }

            // Type 4 records fill a blank male name before the date check, so records with
            // unparseable visit times still count here.
            if ("4".equals(fertilityRecordVO.getType())) {
                String maleName = fertilityRecordVO.getMaleName();
                if (StringUtils.isBlank(trialRecord.getMaleName())) {
                    trialRecord.setMaleName(maleName);
                }
            }

            // 跳过就诊时间无法解析的记录
            if (DateUtils.parseDate(visitTime) == null) {
                continue;
            }
            logger.debug("获取ivf-et试验记录信息^解析fertilityRecordVO信息:{}", JSON.toJSONString(fertilityRecordVO));

            // Type 4 records visited before the latest LMP override G and P when they carry
            // values, and fill a blank infertility type from the marital history unless the
            // extractor reports that it found no information.
            if ((trialRecord.getLastMenstrualPeriod() != null)
                    &&
                    (DateUtils.parseDate(visitTime) == null || trialRecord.getLastMenstrualPeriod().getTime() >
                            DateUtils.parseDate(visitTime).getTime())) {
                if ("4".equals(fertilityRecordVO.getType())) {
                    trialRecord.setG(fertilityRecordVO.getG() == null ? trialRecord.getG() : fertilityRecordVO.getG());
                    trialRecord.setP(fertilityRecordVO.getP() == null ? trialRecord.getP() : fertilityRecordVO.getP());
                    if (StringUtils.isBlank(trialRecord.getInfertilityType())) {
                        String infertilityType = TextUtils.extractInfertilityType(fertilityRecordVO.getMaritalReproductiveHistory());
                        if (!"未检测到不孕信息".equals(infertilityType)) {
                            trialRecord.setInfertilityType(infertilityType);
                        }
                    }
                }
            }
        }

        // 处理emr非末次月经后的记录
        StringBuilder otherFactors = new StringBuilder(trialRecord.getOtherFactors() == null ? "" : trialRecord.getOtherFactors());
        StringBuilder maleFactors = new StringBuilder(trialRecord.getMaleFactors() == null ? "" : trialRecord.getMaleFactors());
        for (ClinicMedicRecordVO clinicMedicRecordVO : clinicMedicRecordVOList) {
            String visitTime = clinicMedicRecordVO.getVisitTime();
            // Keyword scanning only looks at clinic records visited on or after the second LMP;
            // with no second LMP this whole block is skipped.
            if (secondMenstrualPeriod != null
                    && DateUtils.parseDate(visitTime) != null
                    && secondMenstrualPeriod.getTime() <= DateUtils.parseDate(visitTime).getTime()) {

                // A female factor already in the accumulated text is skipped, so each one is added
                // at most once.
                for (String femaleFactor : infertilityFemaleFactorList) {
                    if (otherFactors.toString().contains(femaleFactor)) {
                        continue;
                    }
                    if (clinicMedicRecordVO.getHistoryOfPresentIllness() != null
                            && clinicMedicRecordVO.getHistoryOfPresentIllness().contains(femaleFactor)) {
                        otherFactors.append(" ").append(femaleFactor);
                    } else if (clinicMedicRecordVO.getAuxiliaryExamination() != null
                            && clinicMedicRecordVO.getAuxiliaryExamination().contains(femaleFactor)) {
                        otherFactors.append(" ").append(femaleFactor);

                    }
                }
                // Male factors have no such check and are appended once for each record that
                // mentions them; the first match sets a blank semen status.
                for (String maleFactor : infertilityMaleFactorList) {
                    if ((clinicMedicRecordVO.getHistoryOfPresentIllness() != null
                            && clinicMedicRecordVO.getHistoryOfPresentIllness().contains(maleFactor))
                            || (clinicMedicRecordVO.getAuxiliaryExamination() != null
                            && clinicMedicRecordVO.getAuxiliaryExamination().contains(maleFactor))) {
                        maleFactors.append(" ").append(maleFactor);
                        if (StringUtils.isBlank(trialRecord.getSemenStatus())) {
                            if (maleFactor.contains("无精")) {
                                trialRecord.setSemenStatus("无精");
                            } else if (maleFactor.contains("弱精")) {
                                trialRecord.setSemenStatus("弱精");
                            }
                        }
                    }
                }
                // A record must mention the prefix before the paired keyword check runs; the first
                // keyword found sets the fallopian flag and ends the inner loop.
                if ((clinicMedicRecordVO.getHistoryOfPresentIllness() != null
                        && clinicMedicRecordVO.getHistoryOfPresentIllness().contains("输卵管"))
                        || (clinicMedicRecordVO.getAuxiliaryExamination() != null
                        && clinicMedicRecordVO.getAuxiliaryExamination().contains("输卵管"))) {
                    for (String s : fallopianTubeFactorList) {
                        if ((clinicMedicRecordVO.getHistoryOfPresentIllness() != null
                                && containsFallopianTubeKeyword(clinicMedicRecordVO.getHistoryOfPresentIllness(), s))
                                || (clinicMedicRecordVO.getAuxiliaryExamination() != null
                                && containsFallopianTubeKeyword(clinicMedicRecordVO.getAuxiliaryExamination(), s))) {
                            trialRecord.setFallopianTubeFactors("是");
                            break;
                        }
                    }
                }
            }

            logger.debug("获取ivf-et试验记录信息^emr病例信息解析开始^data:{}", JSON.toJSONString(clinicMedicRecordVO));

            Date visitTimeFormat = DateUtils.parseDate(visitTime);
            // 不孕类型
            if (!hasInfertilityType && "原发不孕".equals(trialRecord.getInfertilityType())) {
                if ((secondMenstrualPeriod == null
                        || (visitTimeFormat != null
                        && secondMenstrualPeriod.getTime() <= visitTimeFormat.getTime()))) {
                    if (clinicMedicRecordVO != null) {
                        if ("继发不孕".equals(TextUtils.extractInfertilityType(clinicMedicRecordVO.getHistoryOfPresentIllness()))) {
                            trialRecord.setInfertilityType("继发不孕");
                        }
                    }
                }

            }

            // A still-blank infertility-years field is filled from the first record, newest first,
            // that was visited on or after the latest LMP and whose present-illness text yields a
            // year count. That visit time must then be exactly yyyy-MM-dd, or LocalDate.parse
            // throws.
            if (trialRecord.getLastMenstrualPeriod() != null
                    && visitTimeFormat != null
                    && trialRecord.getLastMenstrualPeriod().getTime() <= visitTimeFormat.getTime()
                    && StringUtils.isBlank(trialRecord.getInfertilityYears())) {
                // 获取不孕年限
                Integer infertilityYears = TextUtils.extractInfertilityYears(clinicMedicRecordVO.getHistoryOfPresentIllness());
                if (infertilityYears != null) {
                    double infertilityDuration = TextUtils.calculateInfertilityDuration(infertilityYears, LocalDate.parse(visitTime, DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                    trialRecord.setInfertilityYears(infertilityDuration + "");
                }
            }

        }

        // The accumulated factor text is written back only after all records have been scanned.
        trialRecord.setOtherFactors(otherFactors.toString());
        trialRecord.setMaleFactors(maleFactors.toString());


        // 获取patientInfo的birthday
        try {
            // Patient info, when present, overrides the name and phone taken from the EMR and adds
            // the birth date; any exception is swallowed, and the earlier values stay.
            List<PatientInfoVO> patientInfoVOS = commonsService.patientInfo(query);
            if (patientInfoVOS.size() > 0) {
                PatientInfoVO patientInfoVO = patientInfoVOS.get(0);
                logger.debug("获取到女方的基本信息^{}", patientInfoVO == null ? "null" : JSON.toJSONString(patientInfoVO));
                trialRecord.setFemaleBirthDate(patientInfoVO.getBirthday());
                trialRecord.setFemaleName(patientInfoVO.getPatientName());
                trialRecord.setPhone(patientInfoVO.getPhone());
            }
        } catch (Exception e) {
        }

        // 女方-检验信息
        try {
            // Lab errors are ignored, so a partial record is still returned. The female step runs
            // first; the male step sets the sperm concentration that is used further down.
            handlerFemaleForLis(trialRecord);
        } catch (Exception e) {
        }

        // 男方检验
        try {
            handlerMaleForLis(trialRecord);
        } catch (Exception e) {

        }

        // Reduces longer type texts to the two-character label 原发 or 继发, checking 原发 first.
        if (StringUtils.isNotBlank(trialRecord.getInfertilityType()) && trialRecord.getInfertilityType().contains("原发")) {
            trialRecord.setInfertilityType("原发");
        } else if (StringUtils.isNotBlank(trialRecord.getInfertilityType()) && trialRecord.getInfertilityType().contains("继发")) {
            trialRecord.setInfertilityType("继发");
        }

        // 进行数据校验

        try {
            if (trialRecord.getLastMenstrualPeriod() != null
                    && trialRecord.getHCGDate() != null) {
                // Clears the HCG date when the latest LMP lies more than 60 days (5,184,000,000
                // ms) after it; any exception raised by this check clears the LMP instead.
                if (trialRecord.getLastMenstrualPeriod().getTime() - DateUtils.parseDate(trialRecord.getHCGDate()).getTime() > 60L * 24 * 60 * 60 * 1000) {
                    // 与当前周期不同，不需要hcg时间
                    trialRecord.setHCGDate(null);
                }
            }
        } catch (Exception e) {
            logger.error("处理末次月经失败^medicalCardNumber:{},msg:{}, err:{}", trialRecord.getMedicalCardNumber(), e.getMessage(), e.getStackTrace());
            trialRecord.setLastMenstrualPeriod(null);
        }


        // The text 0 is treated as no other factors.
        if ("0".equals(trialRecord.getOtherFactors())) {

            trialRecord.setOtherFactors("");
        }

        // The male-factor text overrides the semen status: 少精 or 弱精 gives 少弱精, and otherwise 无精
        // gives 无精.
        if (trialRecord.getMaleFactors() != null) {
            if (trialRecord.getMaleFactors().contains("少精") || trialRecord.getMaleFactors().contains("弱精")) {
                trialRecord.setSemenStatus("少弱精");
            } else if (trialRecord.getMaleFactors().contains("无精")) {
                trialRecord.setSemenStatus("无精");
            }
        }

        // Other-factors text that contains 输卵管因素 forces the fallopian flag to 是.
        if (trialRecord.getOtherFactors() != null && trialRecord.getOtherFactors().contains("输卵管因素")) {
            trialRecord.setFallopianTubeFactors("是");
        }

        // A numeric concentration of 0.0001 or less overrides the semen status with 无精; a
        // non-numeric value is only logged.
        if (StringUtils.isNotBlank(trialRecord.getConcentration())) {
            try {
                double concentration = Double.parseDouble(trialRecord.getConcentration());
                if (concentration <= 0.0001) {
                    trialRecord.setSemenStatus("无精");
                    logger.debug("根据精液密度判断为无精: {}", trialRecord.getConcentration());
                }
            } catch (NumberFormatException e) {
                // 解析失败，记录日志
                logger.error("解析精液密度值失败: {}, 错误: {}", trialRecord.getConcentration(), e.getMessage());
            }
        }

        // This makes ivfCount non-null in the returned record.
        trialRecord.setIvfCount(trialRecord.getIvfCount() == null ? 0 : trialRecord.getIvfCount());

        return trialRecord;
    }

    @Override
    public PatientInfoVO getPatBaseInfo(PatientInfoQuery req) {
        // 获取患者基本信息
        InterfaceConfig interfaceConfig = configUtil.getInterfaceConfig("GET_PATIENT_NEW");
        if (h100001RemoteInterfaceCaller == null) {
            h100001RemoteInterfaceCaller = new H100001RemoteInterfaceCaller();
        }
        return h100001RemoteInterfaceCaller.getBaseInfoNew(interfaceConfig, req);
    }

    @Override
    public List<MedicationAdviceVO> getMedicalList(MedicalInfoQuery query) {
        // 获取医嘱信息
        InterfaceConfig interfaceConfig = configUtil.getInterfaceConfig("GET_MEDICAL_ADVICE_NEW");
        if (h100001RemoteInterfaceCaller == null) {
            h100001RemoteInterfaceCaller = new H100001RemoteInterfaceCaller();
        }
        return h100001RemoteInterfaceCaller.queryMedicalInfo(interfaceConfig, query);
    }

    private boolean isAfterThreeDaysAgo(String dateTimeStr) {
        // Returns true when the visit is at or after midnight three days before today. Strings of
        // up to 10 characters are parsed as ISO dates at midnight, and longer ones must match
        // yyyy-MM-dd HH:mm:ss; blank or unparseable input gives false. For example, a visit at
        // 00:00 three days ago counts, while one at 23:59 the day before does not.
        if (StringUtils.isBlank(dateTimeStr)) {
            return false;
        }

        try {
            // 尝试解析不同格式的日期时间字符串
            LocalDateTime visitDateTime;
            if (dateTimeStr.length() <= 10) {
                // 只有日期，没有时间部分，设置为当天的00:00:00
                visitDateTime = LocalDate.parse(dateTimeStr).atStartOfDay();
            } else {
                // 包含完整的日期和时间
                visitDateTime = LocalDateTime.parse(dateTimeStr, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            }

            // 获取三天前的日期时间（设为0点）
            LocalDateTime threeDaysAgo = LocalDate.now().minusDays(3).atStartOfDay();

            // 判断visitTime是否不早于threeDaysAgo
            return visitDateTime.isAfter(threeDaysAgo) || visitDateTime.isEqual(threeDaysAgo);
        } catch (Exception e) {
            // 解析失败，可以记录日志并返回false
            logger.error("解析时间失败: {}, 错误: {}", dateTimeStr, e.getMessage());
            return false;
        }
    }

    private void handlerMaleForLis(TrialRecord trialRecord) {
        // Fills blank semen fields from the lab reports for the male card number over the last 36
        // months; without that card number, nothing is looked up and only an error is logged.
        if (StringUtils.isBlank(trialRecord.getMaleMedicalCardNumber())) {
            logger.error("查询到男方就诊卡号为空，查询男方精液信息失败");
            return;
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String endTime = LocalDateTime.now().format(formatter);
        String startTime = LocalDateTime.now().minusMonths(36).format(formatter);

        List<CHKLSTDATA> lisList = chklstdataMapper.getByMedicalCardNumber(trialRecord.getMaleMedicalCardNumber(), startTime, endTime);
        for (CHKLSTDATA chklstdata : lisList) {
            // Only tests whose name contains 精 are read. For each item the first value in the
            // mapper's order wins, because a field is written only while it is still null.
            if (chklstdata.getTESTNAME() != null && chklstdata.getTESTNAME().contains("精")) {
                for (CHKITMDATA item : chklstdata.getItems()) {
                    if ("酸碱度(PH)".equals(item.getITEMFNAME())) {
                        if (trialRecord.getPhValue() == null) {
                            trialRecord.setPhValue(item.getTESTRESULT());
                        }

                    } else if ("精子密度（百万/ml）".equals(item.getITEMFNAME())) {
                        if (trialRecord.getConcentration() == null) {
                            trialRecord.setConcentration(item.getTESTRESULT());
                        }

                    } else if ("精子活率".equals(item.getITEMFNAME())) {
                        if (trialRecord.getSurvivalRate() == null) {
                            trialRecord.setSurvivalRate(item.getTESTRESULT());
                        }

                    } else if ("a级精子(快速前向运动)".equals(item.getITEMFNAME())) {
                        if (trialRecord.getVitalityA() == null) {
                            trialRecord.setVitalityA(item.getTESTRESULT());
                            String reporttime = chklstdata.getREPORTTIME();
                            // Report times are cut to 19 characters, the length of yyyy-MM-dd
                            // HH:mm:ss; the time comes from the report that supplied the grade A
                            // value.
                            if (reporttime != null && reporttime.length() > 19) {
                                reporttime = reporttime.substring(0, 19);
                            }
                            trialRecord.setSemenReportingTime(reporttime);
                        }


                    } else if ("b级精子(慢速前向运动)".equals(item.getITEMFNAME())) {
                        if (trialRecord.getVitalityB() == null) {
                            trialRecord.setVitalityB(item.getTESTRESULT());
                        }

                    } else if ("c级精子(非前向运动)".equals(item.getITEMFNAME())) {
                        if (trialRecord.getVitalityC() == null) {
                            trialRecord.setVitalityC(item.getTESTRESULT());
                        }

                    } else if ("d级精子(极慢或不动)".equals(item.getITEMFNAME())) {
                        if (trialRecord.getVitalityD() == null) {
                            trialRecord.setVitalityD(item.getTESTRESULT());
                        }

                    }
                }
            }
        }
    }

    private void handlerFemaleForLis(TrialRecord trialRecord) {
        // 获取女方的最新检验信息
        // 阴道炎-滴虫 vaginitisTrichomonas 是否有滴虫 通过检验
        // 阴道炎-细菌 vaginitisBacterial 是否有细菌 通过检验
        // 阴道炎-真菌 vaginitisFungal 是否有真菌 通过检验
        // 乙肝系列 hepatitisB 大三阳，小三阳，阳性(HBsAg)，阴性 通过检验
        // 乙肝DNA定量 hepatitisBDna 通过检验
        // 丙肝系列 hepatitisC （抗体）+（RNA） 通过检验
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Fills blank vaginitis and hepatitis fields from the lab reports for the female card
        // number over the last 12 months. Vaginitis items are judged for every report; hepatitis
        // items only where DateUtils.differentMonth with 6 returns true for the report time.
        String endTime = LocalDateTime.now().format(formatter);
        String startTime = LocalDateTime.now().minusMonths(12).format(formatter);
        List<CHKLSTDATA> lisList = chklstdataMapper.getByMedicalCardNumber(trialRecord.getMedicalCardNumber(), startTime, endTime);
        // hasB, hasBDna, hasBHbas, hasC, c1, c2 and the three vaginitis results outlive each
        // report, so a value set by one report stays set for later ones.
        Boolean hasB = null;
        Boolean[] bigSanyang;
        Boolean[] smallSanyang;
        Boolean hasBDna = null;
        Boolean hasBHbas = null;
        String bDnaValue = null;
        Boolean hasC = null;
        Boolean vaginitisBacterial = null;
        Boolean vaginitisTrichomona = null;
        Boolean vaginitisFungal = null;
        String c1 = null, c2 = null;
        for (CHKLSTDATA chklstdata : lisList) {
            // The marker arrays, enzyme count and pH are reset for every report, so the hepatitis
            // patterns and the bacterial rule must each be met within one report.
            bigSanyang = new Boolean[3];
            smallSanyang = new Boolean[3];
            Boolean[] vaginitisBacterials = new Boolean[2];
            Boolean a1 = null;
            Boolean[] vaginitisFungals = new Boolean[3];
            int positiveCount = 0;
            double ph = 0;
            for (CHKITMDATA item : chklstdata.getItems()) {
                String itemfname = item.getITEMFNAME();
                if (itemfname == null) {
                    continue;
                }
                String resultflag = item.getRESULTFLAG();

                // 获取滴虫检验
                if (itemfname.contains("滴虫感染")) {
                    // Across all reports, the result of the last trichomonas item seen wins.
                    if (resultflag != null && (resultflag.contains("阳性") || resultflag.contains("是"))) {
                        vaginitisTrichomona = true;
                    } else {
                        vaginitisTrichomona = false;
                    }
                    // 真菌性阴道病
                } else if (itemfname.contains("芽生孢子")) {
                    // 真菌
                    if (resultflag != null && (resultflag.contains("阳性"))) {
                        vaginitisFungals[0] = true;
                    } else {
                        vaginitisFungals[0] = false;
                    }
                } else if (itemfname.equals("孢子")) {
                    // 芽孢子
                    if (resultflag != null && (resultflag.contains("阳性"))) {
                        vaginitisFungals[2] = true;
                    } else {
                        vaginitisFungals[2] = false;
                    }
                } else if (itemfname.contains("菌丝")) {
                    // 真菌
                    if (resultflag != null && (resultflag.contains("阳性"))) {
                        vaginitisFungals[1] = true;
                    } else {
                        vaginitisFungals[1] = false;
                    }
                    // 细菌性阴道病
                } else if (itemfname.contains("胺试验")) {
                    if (resultflag != null && (resultflag.contains("阳"))) {
                        a1 = true;
                    } else {
                        a1 = false;
                    }
                } else if (itemfname.contains("白细胞酯酶") ||
                        itemfname.contains("B-葡萄糖醛酸酶") ||
                        itemfname.contains("乙酰氨基葡萄糖苷酶") ||
                        itemfname.contains("唾液酸苷酶")
                ) {
                    if (resultflag != null && (resultflag.contains("阳性"))) {
                        positiveCount += 1;
                    }
                } else if (itemfname.contains("pH值")) {
                    try {
                        // An unparseable pH leaves 0, which the bacterial rule treats as missing.
                        ph = Double.valueOf(item.getTESTRESULT());
                    } catch (Exception e) {

                    }
                }

                // When DateUtils.differentMonth returns false, the rest of this item is skipped,
                // so that report's hepatitis B and C items are ignored.
                boolean differentMonth = DateUtils.differentMonth(DateUtils.parseDateTime(chklstdata.getREPORTTIME()), new Date(), 6);
                if (!differentMonth) {
                    continue;
                }
                // 乙肝系列
                if (itemfname.contains("乙型肝炎病毒表面抗原")) {
                    // Indexes 0 to 2 hold the surface antigen, the e marker and the core antibody;
                    // 大三阳 needs all three big flags true, and 小三阳 all three small flags.
                    if (resultflag != null && (resultflag.contains("阳性"))) {
                        // 大三阳和小三阳都有HBsAg阳性
                        bigSanyang[0] = true;
                        smallSanyang[0] = true;
                    } else {
                        bigSanyang[0] = false;
                        smallSanyang[0] = false;
                    }
                    hasB = true;
                } else if (itemfname.contains("乙型肝炎病毒e抗原")) {
                    if (resultflag != null && (resultflag.contains("阳性"))) {
                        // 大三阳HBeAg阳性
                        bigSanyang[1] = true;
                    } else {
                        bigSanyang[1] = false;
                    }
                    hasB = true;
                } else if (itemfname.contains("乙型肝炎病毒核心总抗体")) {
                    if (resultflag != null && (resultflag.contains("阳性"))) {
                        // 大三阳和小三阳都有HBcAb阳性
                        bigSanyang[2] = true;
                        smallSanyang[2] = true;
                    } else {
                        bigSanyang[2] = false;
                        smallSanyang[2] = false;
                    }
                    hasB = true;
                } else if (itemfname.contains("乙型肝炎病毒e抗体")) {
                    if (resultflag != null && (resultflag.contains("阳性"))) {
                        // 小三阳HBeAb阳性
                        smallSanyang[1] = true;
                    } else {
                        smallSanyang[1] = false;
                    }
                    hasB = true;
                } else if (itemfname.contains("乙型肝炎病毒表面抗")) {
                    // Names containing the longer surface-antigen text were caught earlier in the
                    // chain, so this branch sees only other names that start with the shorter
                    // prefix.
                    if (resultflag != null && (resultflag.contains("阳性"))) {
                        // HbsAg阳性
                        hasBHbas = true;
                    }
                    hasB = true;
                } else if (itemfname.contains("乙型肝炎病毒DNA定量")) {
                    // A DNA item marks DNA as tested; its value text, the result flag plus units,
                    // is kept only when the flag is positive.
                    hasBDna = true;
                    if (resultflag != null && (resultflag.contains("阳性"))) {
                        bDnaValue = item.getRESULTFLAG() + " " + item.getUNITS();
                    }
                    hasB = true;
                }

                // Hepatitis C keeps the first antibody flag and the first RNA flag with units
                // found across all reports.
                if (c1 == null && itemfname.contains("丙型肝炎病毒抗体")) {
                    logger.debug("丙肝检查结果不为空^res:{}", item.getRESULTFLAG());
                    c1 = item.getRESULTFLAG();
                    hasC = true;
                } else if (c2 == null && itemfname.contains("丙型肝炎病毒RNA定量")) {
                    c2 = item.getRESULTFLAG() + item.getUNITS();
                    logger.debug("丙肝RNA检查结果不为空^res:{}", item.getUNITS());
                    hasC = true;
                }
            }
            // Evaluated after each report while the field is blank, so the first report that ends
            // with any hepatitis B flag decides it, checked in the order 大三阳, 小三阳, HBsAg positive,
            // negative.
            if (StringUtils.isBlank(trialRecord.getHepatitisB())) {
                // 更新乙肝
                if (bigSanyang[0] != null && bigSanyang[1] != null && bigSanyang[2] != null
                        && bigSanyang[0] && bigSanyang[1] && bigSanyang[2]) {
                    trialRecord.setHepatitisB("大三阳");
                } else if (smallSanyang[0] != null && smallSanyang[1] != null && smallSanyang[2] != null
                        && smallSanyang[0] && smallSanyang[1] && smallSanyang[2]) {
                    trialRecord.setHepatitisB("小三阳");
                } else if (hasBHbas != null && hasBHbas) {
                    trialRecord.setHepatitisB("HBsAg阳性");
                } else if (hasB != null) {
                    trialRecord.setHepatitisB("阴性");

                }
            }

            if (hasBDna != null) {
                // 更新乙肝DNA
                if (StringUtils.isBlank(trialRecord.getHepatitisBDna())) {
                    // hasBDna is only ever set to true, so the stored text is the positive DNA
                    // value, or null when no positive flag was seen.
                    trialRecord.setHepatitisBDna(hasBDna ? bDnaValue : null);
                }
            }

            // Within one report, a positive amine test, at least two positive enzyme items and a
            // non-zero pH of at most 4.5 mark bacterial vaginosis; otherwise any positive fungal
            // item marks fungal vaginosis. Later reports never reset either flag.
            if (a1 != null && a1 && positiveCount >= 2 && ph != 0 && Double.valueOf(ph).compareTo(4.5) <= 0) {
                // 更新细菌性阴道病
                vaginitisBacterial = true;
            } else if ((vaginitisFungals[0] != null && vaginitisFungals[0])
                    || (vaginitisFungals[1] != null && vaginitisFungals[1])
                    || (vaginitisFungals[2] != null && vaginitisFungals[2])) {  // 更新真菌性阴道病
                vaginitisFungal = true;
            }

        }

        // 赋值
        if (StringUtils.isBlank(trialRecord.getVaginitisTrichomonas()) && vaginitisTrichomona != null) {
            trialRecord.setVaginitisTrichomonas(vaginitisTrichomona ? "1" : "0");

        }
        if (StringUtils.isBlank(trialRecord.getVaginitisBacterial()) && vaginitisBacterial != null) {
            trialRecord.setVaginitisBacterial(vaginitisBacterial ? "1" : "0");
        }
        if (StringUtils.isBlank(trialRecord.getVaginitisFungal()) && vaginitisFungal != null) {
            trialRecord.setVaginitisFungal(vaginitisFungal ? "1" : "0");

        }

        // 更新丙肝(抗体）+（RNA）
        if (StringUtils.isBlank(trialRecord.getHepatitisC())) {
            logger.debug("设置丙肝^hasC:{},c1:{},c2:{}", hasC, c1, c2);
            if (hasC != null && hasC) {
                // The antibody text and the RNA text are joined directly, with either part empty
                // when missing.
                trialRecord.setHepatitisC((c1 == null ? "" : c1) + (c2 == null ? "" : c2));
            }
        }

        if (StringUtils.isBlank(trialRecord.getHepatitisB()) && hasB == null) {
        }

        if (StringUtils.isBlank(trialRecord.getHepatitisBDna()) && hasBDna == null) {
        }

    }


    /**
     * 不孕年限计算
     *
     * @param infertilityYears
     * @param lastMenstrualPeriodDate
     * @return
     */
    private String calculateTheNumberOfYearsOfInfertility(BigDecimal infertilityYears, Date lastMenstrualPeriodDate) {
        // Adds the whole months between the LMP and today, as a fraction of a year, to the base
        // years and rounds half-up to one decimal. For example, base 2.5 with an LMP 1 year, 2
        // months and some days ago gives 2.5 + 14/12 ≈ 3.667, returned as 3.7. A future LMP
        // returns the base rounded; a null argument returns null.
        if (infertilityYears == null || lastMenstrualPeriodDate == null) {
            return null;
        }

        LocalDate lastDate = lastMenstrualPeriodDate.toInstant()
                .atZone(ZoneId.systemDefault())
                .toLocalDate();
        LocalDate now = LocalDate.now();

        if (lastDate.isAfter(now)) {
            // 如果 lastDate 是未来日期，直接返回初始不孕年限
            return infertilityYears.setScale(1, RoundingMode.HALF_UP).toString();
        }

        Period period = Period.between(lastDate, now);
        int totalMonths = period.getYears() * 12 + period.getMonths();
        BigDecimal extraYears = BigDecimal.valueOf(totalMonths)
                .divide(BigDecimal.valueOf(12), 10, RoundingMode.HALF_UP);
        BigDecimal total = infertilityYears.add(extraYears);
        return total.setScale(1, RoundingMode.HALF_UP).toString();
    }

    /**
     * 判断挂号年月是否为当前月或上一月
     *
     * @param regCode
     * @return
     */
    private boolean isNextMonth(String regCode) {
        // Returns true only when the first six characters of REGCOD, read as yyyyMM, equal the
        // current month or the month before it, including across a year boundary; blank, shorter
        // or non-numeric codes give false.
        if (StringUtils.isBlank(regCode) || regCode.length() < 6) {
            return false;
        }

        // 获取REGCOD的前6位数字
        regCode = regCode.substring(0, 6);

        // 提取年份和月份
        String yearMonthStr = regCode.substring(0, 6); // 前6位，格式为"yyyyMM"
        try {
            // 将年份和月份转换为YearMonth对象
            YearMonth regYearMonth = YearMonth.parse(yearMonthStr, DateTimeFormatter.ofPattern("yyyyMM"));

            // 获取当前年份和月份
            YearMonth currentMonth = YearMonth.now();

            // 获取上一月
            YearMonth lastMonth = currentMonth.minusMonths(1);

            // 比较REGCOD对应的年月是否是当前月或上一月
            return regYearMonth.equals(currentMonth) || regYearMonth.equals(lastMonth);
        } catch (Exception e) {
            // 解析失败时返回false
            return false;
        }
    }

    @Override
    public OrderBillStatusVo batchTakeOrder(List<TakeOrderDto> dtos) {
        // Renders every DTO into its own List fragment, wraps them once in Params, and signs the
        // whole string with one transaction number. The fresh DTO carries only the XML, number and
        // digest, so per-order fields reach the remote side only through the XML; an empty input
        // sends an empty Params element.
        TakeOrderDto takeOrderDto = new TakeOrderDto();
        String num = transactionNum();

        InterfaceConfig interfaceConfig = configUtil.getInterfaceConfig("TAKE_ORDER");

        String dataNode = "<List>" +
                "<Computerno>{Computerno}</Computerno>" +
                "<CardID>{CardID}</CardID>" +
                "<DataSrc>23</DataSrc>" +
                "<EmpID_Doct>{EmpID_Doct}</EmpID_Doct>" +
                "<OrgID_Diag>{OrgID_Diag}</OrgID_Diag>" +
                "<DictGroupID>{DictGroupID}</DictGroupID>" +
                "<OrdQuantity>{OrdQuantity}</OrdQuantity>" +
                "</List>";

        StringBuilder orderXml = new StringBuilder();
        orderXml.append("<Params>");
        for (TakeOrderDto dto : dtos) {
            orderXml.append(replaceOrderXml(dataNode, dto));
        }
        orderXml.append("</Params>");
        // The StringBuilder becomes text through concatenation, so the digest covers the same
        // string that is set on the DTO below.
        String digest = getMd5(num + orderXml);
        takeOrderDto.setOrderXml(orderXml.toString());
        takeOrderDto.setTranId(num);
        takeOrderDto.setDigest(digest);

        if (h100001RemoteInterfaceCaller == null) {
            h100001RemoteInterfaceCaller = new H100001RemoteInterfaceCaller();
        }
        return h100001RemoteInterfaceCaller.getMakeMedical(interfaceConfig, takeOrderDto);
    }

    @Override
    public List<OrderBillStatusVo> getOrderStatus(String serialNum, String orderIds) {
        // Signs the new transaction number, serial number and order ids in that order, and sends
        // all three along with the digest.
        String num = transactionNum();
        InterfaceConfig interfaceConfig = configUtil.getInterfaceConfig("ORDER_STATUS");
        String digest = getMd5(num + serialNum + orderIds);

        if (h100001RemoteInterfaceCaller == null) {
            h100001RemoteInterfaceCaller = new H100001RemoteInterfaceCaller();
        }

        return h100001RemoteInterfaceCaller.getBillInfo(interfaceConfig, serialNum, num, orderIds, digest);
    }

    @Override
    public PatientInfoVo getPatient(String cardNo, String cardType) {
        // Same signing pattern as getPatientInfo, with a different configuration key and caller
        // method.
        String num = transactionNum();
        InterfaceConfig interfaceConfig = configUtil.getInterfaceConfig("GET_PATIENT");
        String digest = getMd5(num + cardNo + cardType);
        if (h100001RemoteInterfaceCaller == null) {
            h100001RemoteInterfaceCaller = new H100001RemoteInterfaceCaller();
        }

        return h100001RemoteInterfaceCaller.getPatient(interfaceConfig, num, cardNo, cardType, digest);
    }

    /**
     * 获取云药房药品库存
     *
     * @param isGetAll 是否获取所有
     */
    @Override
    public List<CloudPharmacyDrugRepertory> cloudPharmacyDrugRepertory(List<String> drugLocalCodes, Boolean isGetAll) {
        // At least one selector is required; isGetAll false with an empty code list passes this
        // check and queries with that empty list.
        if (isGetAll == null && CollectionUtil.isEmpty(drugLocalCodes)) {
            throw new BusinessException("药品编码或是否获取所有标志,二者不可都为空！");
        }
        if (isGetAll != null && isGetAll) {
            // isGetAll true replaces any given codes with every drug code in the local drug table.
            drugLocalCodes = cloudPharmacyDrugMapper.getAllDrugCode();
        }
        String requestId = IdUtil.fastSimpleUUID();
        List<CloudPharmacyDrugRepertory> cloudPharmacyDrugRepertorys = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getCloudPharmacyDrugRepertory(requestId,
                configUtil.getInterfaceConfig(DataTypeEnum.CLOUD_PHARMACY_DRUG_REPERTORY.getCode()), drugLocalCodes);
        // saveOrUpdateBatch runs inside the log call, and its return value fills the row-count
        // placeholder.
        logger.info("批量操作了{}条云药房药品库存数据,请求链ID:{}",
                cloudPharmacyDrugRepertoryMapper.saveOrUpdateBatch(cloudPharmacyDrugRepertorys), requestId);
        return cloudPharmacyDrugRepertorys;
    }

    @Override
    public List<CloudPharmacyDrug> cloudPharmacyDrug() {
        // Refreshes the local drug dictionary in full: the remote list is fetched first, so a
        // failing fetch leaves the table untouched, then all rows are deleted and the fetched list
        // is inserted.
        String requestId = IdUtil.fastSimpleUUID();
        List<CloudPharmacyDrug> cloudPharmacyDrugs = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getCloudPharmacyDrug(requestId,
                configUtil.getInterfaceConfig(DataTypeEnum.CLOUD_PHARMACY_DRUG.getCode()));

        // 更新（全量）
        cloudPharmacyDrugMapper.deleteAll();
        logger.info("批量插入了{}条云药房药品字典数据,请求链ID:{}", cloudPharmacyDrugMapper.batchInsert(cloudPharmacyDrugs), requestId);
        return cloudPharmacyDrugs;
    }


    /**
     * 根据时间范围从HIS中获取用药医嘱和检查医嘱数据，并推送至MQ
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     */
    @Override
    public void getMedicalAdviceByTimeFrame(String startTime, String endTime) {
        //当前挂号列表
        List<PatientRegistrationInfoVO> registerList = hisMapper.selectPatientRegisterationInfoByDate(startTime, endTime);
        // Duplicate registrations are removed by equality; an empty list then throws
        // BusinessException, so nothing is queried or pushed.
        registerList = registerList.stream().distinct().collect(Collectors.toList());
        logger.info("获取到指定时间范围内挂号数据：{}条", registerList.size());
        if (CollectionUtil.isEmpty(registerList)) {
            throw new BusinessException("未查询到该时间范围的挂号数据");
        }
        //用药医嘱
        List<MedicationAdviceVO> medicationAdvices = getMedicationAdvice(registerList, startTime, endTime);
        logger.info("获取到用药医嘱数据：{}条", medicationAdvices.size());
        List<MedicalExaminationVO> medicalExaminations = getMedicalExamination(registerList, startTime, endTime);
        logger.info("获取到检查医嘱数据：{}条", medicalExaminations.size());

        // One MQ message per credential number; rows whose number could not be matched carry an
        // empty string and share one group. The log counts groups, not rows.
        Map<String, List<MedicationAdviceVO>> medicalAdviceMap = medicationAdvices.stream().collect(Collectors.groupingBy(MedicationAdviceVO::getCredentialNumber));
        logger.info("推送至MEDICATION-ADVICE-TOPIC数据：{}条", medicalAdviceMap.values().size());
        for (List<MedicationAdviceVO> item : medicalAdviceMap.values()) {
            pushToMq(medicationAdviceTopic, JsonUtils.toJsonString(item), DataTypeEnum.HIS_MEDICATION_ADVICE.getCode());
        }

        Map<String, List<MedicalExaminationVO>> medicalExaminationMap = medicalExaminations.stream().collect(Collectors.groupingBy(MedicalExaminationVO::getCredentialNumber));
        logger.info("推送至MEDICAL-EXAMINATION-TOPIC数据：{}条", medicalExaminationMap.values().size());
        for (List<MedicalExaminationVO> item : medicalExaminationMap.values()) {
            pushToMq(medicalExaminationTopic, JsonUtils.toJsonString(item), DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode());
        }
    }

    /**
     * 获取用药医嘱
     *
     * @param registrationInfos:挂号数据
     * @param startTime:            起始时间
     * @param endTime:              结束时间
     * @return
     */
    private List<MedicationAdviceVO> getMedicationAdvice(List<PatientRegistrationInfoVO> registrationInfos, String startTime, String endTime) {
        // Two modes: when the configuration is neither web service nor DB link, one local query
        // takes all patient ids, card numbers and credential numbers at once; otherwise each
        // registration is queried remotely, and every raw result string is parsed by the
        // hospital's parser.
        InterfaceConfig config = configUtil.getInterfaceConfig(DataTypeEnum.HIS_MEDICATION_ADVICE.getCode());
        List<MedicationAdviceVO> medicationAdvices = new ArrayList<>(100);
        if (!configUtil.isWebService(config) && !configUtil.isDbLink(config)) {
            logger.info("开始数据库查询用药医嘱。。。");
            List<String> patientIds = registrationInfos.stream().map(PatientRegistrationInfoVO::getPatientId).collect(Collectors.toList());
            List<String> medicalCardNumbers = registrationInfos.stream().map(PatientRegistrationInfoVO::getMedicalCardNumber).collect(Collectors.toList());
            List<String> idCardNumbers = registrationInfos.stream().map(PatientRegistrationInfoVO::getCredentialNumber).collect(Collectors.toList());
            medicationAdvices = hisMapper.getMedicationAdviceByTimeFrame(patientIds, medicalCardNumbers, idCardNumbers, startTime, endTime);
        } else {
            logger.info("开始远程查询用药医嘱。。。");
            for (PatientRegistrationInfoVO item : registrationInfos) {
                ChiefComplaintQuery param = initChiefComplaintQuery(item.getCredentialNumber(), item.getMedicalCardNumber(), item.getVisitNumber(), item.getPatientId(), startTime, endTime, null);
                List<String> result = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getMedicationAdviceInfo(param, config);
                if (CollectionUtils.isEmpty(result)) {
                    continue;
                }
                for (String oneResult : result) {
                    List<MedicationAdviceVO> parseResult = ApiUtils.getMqDataParser(hospitalCode).parseMedicationAdviceInfo(DataTypeEnum.HIS_MEDICATION_ADVICE.getCode(), oneResult, config);
                    if (!CollectionUtils.isEmpty(parseResult)) {
                        medicationAdvices.addAll(parseResult);
                    }
                }
            }
        }
        // When every row already has a credential number the list is returned as is; otherwise
        // blank numbers are filled by matching card number or patient id against the
        // registrations.
        List<String> idCardNumbers = medicationAdvices.stream().map(MedicationAdviceVO::getCredentialNumber).filter(StringUtils::isNotBlank).collect(Collectors.toList());
        if (idCardNumbers.size() == medicationAdvices.size()) {
            return medicationAdvices;
        }
        for (MedicationAdviceVO item : medicationAdvices) {
            if (StringUtils.isBlank(item.getCredentialNumber())) {
                item.setCredentialNumber(matchIdcardNumByMedicalCardNumAndPatientId(registrationInfos, item.getMedicalCardNumber(), item.getPatientId()));
            }
        }
        return medicationAdvices;
    }

    /**
     * 获取检查医嘱
     *
     * @param registrationInfos:挂号数据
     * @param startTime:            起始时间
     * @param endTime:              结束时间
     * @return
     */
    private List<MedicalExaminationVO> getMedicalExamination(List<PatientRegistrationInfoVO> registrationInfos, String startTime, String endTime) {
        // Mirrors getMedicationAdvice for examination orders, with the examination configuration,
        // mapper query and parser.
        InterfaceConfig config = configUtil.getInterfaceConfig(DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode());
        List<MedicalExaminationVO> medicalExaminations = new ArrayList<>(100);
        if (!configUtil.isWebService(config) && !configUtil.isDbLink(config)) {
            logger.info("开始数据库查询检查医嘱。。。");
            List<String> patientIds = registrationInfos.stream().map(PatientRegistrationInfoVO::getPatientId).collect(Collectors.toList());
            List<String> medicalCardNumbers = registrationInfos.stream().map(PatientRegistrationInfoVO::getMedicalCardNumber).collect(Collectors.toList());
            List<String> idCardNumbers = registrationInfos.stream().map(PatientRegistrationInfoVO::getCredentialNumber).collect(Collectors.toList());
            medicalExaminations = hisMapper.getMedicationExaminationByTimeFrame(patientIds, medicalCardNumbers, idCardNumbers, startTime, endTime);
        } else {
            logger.info("开始远程查询检查医嘱。。。");
            for (PatientRegistrationInfoVO item : registrationInfos) {
                ChiefComplaintQuery param = initChiefComplaintQuery(item.getCredentialNumber(), item.getMedicalCardNumber(), item.getVisitNumber(), item.getPatientId(), startTime, endTime, null);
                List<String> result = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getMedicalExamination(param, config);
                if (CollectionUtils.isEmpty(result)) {
                    continue;
                }
                for (String oneResult : result) {
                    List<MedicalExaminationVO> parseResult = ApiUtils.getMqDataParser(hospitalCode).parseMedicalExaminationInfo(DataTypeEnum.HIS_MEDICAL_EXAMINATION.getCode(), oneResult, config);
                    if (!CollectionUtils.isEmpty(parseResult)) {
                        medicalExaminations.addAll(parseResult);
                    }
                }
            }
        }
        List<String> idCardNumbers = medicalExaminations.stream().map(MedicalExaminationVO::getCredentialNumber).filter(StringUtils::isNotBlank).collect(Collectors.toList());
        if (idCardNumbers.size() == medicalExaminations.size()) {
            return medicalExaminations;
        }
        for (MedicalExaminationVO item : medicalExaminations) {
            if (StringUtils.isBlank(item.getCredentialNumber())) {
                item.setCredentialNumber(matchIdcardNumByMedicalCardNumAndPatientId(registrationInfos, item.getMedicalCardNumber(), item.getPatientId()));
            }
        }
        return medicalExaminations;
    }

    /**
     * 获取门诊缴费数据
     *
     * @param registrationInfos:挂号数据
     * @param medicationAdviceVOS:用药数据
     * @param medicalExaminationVOS:检查数据
     * @param startTime:起始时间
     * @param endTime:结束时间
     * @return
     */
    private List<OutpatientPaymentVO> getOutpatientPayments(List<PatientRegistrationInfoVO> registrationInfos, List<MedicationAdviceVO> medicationAdviceVOS,
                                                            List<MedicalExaminationVO> medicalExaminationVOS, String startTime, String endTime) {
        // In local mode, payments are looked up by visit numbers and card numbers. In remote mode,
        // one query per advice or examination row, including its prescription number, goes into a
        // HashSet, so equal queries under ChiefComplaintQuery equality are sent only once.
        InterfaceConfig config = configUtil.getInterfaceConfig(DataTypeEnum.OUTPATIENT_PRESCRIPTION_PAYMENT.getCode());
        List<OutpatientPaymentVO> outpatientPaymentVOS = new ArrayList<>(100);
        if (!configUtil.isWebService(config) && !configUtil.isDbLink(config)) {
            logger.info("开始数据库查询门诊缴费数据。。。");
            List<String> visitNumbers = registrationInfos.stream().map(PatientRegistrationInfoVO::getVisitNumber).collect(Collectors.toList());
            List<String> medicalCardNumbers = registrationInfos.stream().map(PatientRegistrationInfoVO::getMedicalCardNumber).collect(Collectors.toList());
            outpatientPaymentVOS = hisMapper.selectPaymentInfoByMedicalInfo(visitNumbers, medicalCardNumbers);
        } else {
            logger.info("开始远程查询门诊缴费接口。。。");
            Set<ChiefComplaintQuery> chiefComplaintQueries = new HashSet<>();
            for (MedicationAdviceVO item : medicationAdviceVOS) {
                ChiefComplaintQuery chiefComplaintQuery = initChiefComplaintQuery(item.getCredentialNumber(), item.getMedicalCardNumber(),
                        item.getVisitNumber(), item.getPatientId(), startTime, endTime, item.getPrescriptionNumber());
                chiefComplaintQueries.add(chiefComplaintQuery);
            }
            for (MedicalExaminationVO item : medicalExaminationVOS) {
                ChiefComplaintQuery chiefComplaintQuery = initChiefComplaintQuery(item.getCredentialNumber(), item.getMedicalCardNumber(),
                        item.getVisitNumber(), item.getPatientId(), startTime, endTime, item.getPrescriptionNumber());
                chiefComplaintQueries.add(chiefComplaintQuery);
            }
            for (ChiefComplaintQuery item : chiefComplaintQueries) {
                List<String> result = ApiUtils.getRemoteInterfaceCaller(hospitalCode).getOutpatientPayment(item, config);
                if (CollectionUtils.isEmpty(result)) {
                    continue;
                }
                for (String oneResult : result) {
                    List<OutpatientPaymentVO> parseResult = ApiUtils.getMqDataParser(hospitalCode).parseOutpatientPayment(
                            DataTypeEnum.OUTPATIENT_PRESCRIPTION_PAYMENT.getCode(), oneResult, config);
                    if (CollectionUtils.isNotEmpty(parseResult)) {
                        outpatientPaymentVOS.addAll(parseResult);
                    }
                }
            }
        }
        return outpatientPaymentVOS;
    }

    /**
     * 匹配检查收费状态
     *
     * @param medicalExaminationVOS:检查数据
     * @param outpatientPaymentVOS:缴费数据
     * @return
     */
    private List<MedicalExaminationVO> matchingMedicalExamPaymentStatus(List<MedicalExaminationVO> medicalExaminationVOS, List<OutpatientPaymentVO> outpatientPaymentVOS) {
        // An examination matches a payment when the payment's clinic code plus item code equals
        // the examination's visit number plus check id as concatenated text. Every match updates
        // both the database row and the object, so the last matching payment sets the in-memory
        // status.
        for (MedicalExaminationVO item : medicalExaminationVOS) {
            for (OutpatientPaymentVO item2 : outpatientPaymentVOS) {
                if (Objects.equals(item2.getClinicCode() + item2.getItemCode(), item.getVisitNumber() + item.getCheckId())) {
                    medicalExaminationMapper.updatePaymentStatusByVisitNumberAndCheckId(item2.getClinicCode(), item2.getItemCode(), item2.getItemTypeCode());
                    item.setPaymentStatus(item2.getItemTypeCode());
                }
            }
        }
        return medicalExaminationVOS;
    }

    /**
     * 匹配药品收费状态
     *
     * @param medicationAdviceVOS
     * @param outpatientPaymentVOS
     * @return
     */
    private List<MedicationAdviceVO> matchingMedicalAdvicePaymentStatus(List<MedicationAdviceVO> medicationAdviceVOS, List<OutpatientPaymentVO> outpatientPaymentVOS) {
        // Same matching as for examinations, using the drug code instead of the check id and the
        // medication-advice mapper.
        for (MedicationAdviceVO item : medicationAdviceVOS) {
            for (OutpatientPaymentVO item2 : outpatientPaymentVOS) {
                if (Objects.equals(item2.getClinicCode() + item2.getItemCode(), item.getVisitNumber() + item.getDrugCode())) {
                    medicationAdviceMapper.updatePaymentStatusByVisitNumberAndDrugCode(item2.getClinicCode(), item2.getItemCode(), item2.getItemTypeCode());
                    item.setPaymentStatus(item2.getItemTypeCode());
                }
            }
        }
        return medicationAdviceVOS;
    }

    /**
     * 根据就诊卡号和patientId匹配对应的证件号
     *
     * @param registrationInfos:挂号数据
     * @param medicalCardNum:         就诊卡号
     * @param patientId:              patientId
     * @return
     */
    private String matchIdcardNumByMedicalCardNumAndPatientId(List<PatientRegistrationInfoVO> registrationInfos, String medicalCardNum, String patientId) {
        // Returns the credential number of the first registration with the same card number or the
        // same patient id; Objects.equals treats two nulls as equal. With no match it logs and
        // returns an empty string.
        for (PatientRegistrationInfoVO item : registrationInfos) {
            if (Objects.equals(item.getMedicalCardNumber(), medicalCardNum) || Objects.equals(item.getPatientId(), patientId)) {
                return item.getCredentialNumber();
            }
        }
        logger.error("在医嘱推送前,对证件号重新赋值失败。挂号中为包含该患者信息或挂号信息为空！就诊卡号：{}, patientId:{}", medicalCardNum, patientId);
        return "";
    }

    /**
     * 初始化门诊收费查询对象
     *
     * @param idCardNumber:            证件号
     * @param medicalCardNumber:       就诊卡号
     * @param visitNum:                就诊次数
     * @param patientId:               Patientid
     * @param startTime:               起始时间
     * @param endTime:                 结束时间
     * @param outpatientPrescriptionNo:处方编号
     * @return
     */
    private ChiefComplaintQuery initChiefComplaintQuery(String idCardNumber, String medicalCardNumber, String visitNum, String patientId,
                                                        String startTime, String endTime, String outpatientPrescriptionNo) {
        // Holds the identifiers and time range for one remote query; the prescription number is
        // null for per-registration queries and set for payment queries.
        ChiefComplaintQuery chiefComplaintQuery = new ChiefComplaintQuery();
        chiefComplaintQuery.setIdCardNumber(idCardNumber);
        chiefComplaintQuery.setMedicalCardNumber(medicalCardNumber);
        chiefComplaintQuery.setVisitNum(visitNum);
        chiefComplaintQuery.setPatientId(patientId);
        chiefComplaintQuery.setBeginTime(startTime);
        chiefComplaintQuery.setEndTime(endTime);
        chiefComplaintQuery.setPrescriptionNumber(outpatientPrescriptionNo);
        return chiefComplaintQuery;
    }

    /**
     * @param topic
     * @param msg
     * @param msgType
     * @description 推送MQ
     */
    @SneakyThrows
    private void pushToMq(Topic topic, String msg, String msgType) {
        // The message is sent before it is recorded, so a failed send writes no record; the record
        // stores the topic name, type and payload with status 0. @SneakyThrows lets checked
        // exceptions from the send pass through unchecked.
        producer.sendMessage(topic, msg);
        MQMessageRecord mqMessageRecord = new MQMessageRecord();
        mqMessageRecord.setMessageId(IdUtil.fastSimpleUUID());
        mqMessageRecord.setMessageType(msgType);
        mqMessageRecord.setMqName(topic.getTopicName());
        mqMessageRecord.setData(msg);
        mqMessageRecord.setStatus(0);
        mqMessageRecord.setCreateTime(new Date());
        mqMsgRecordMapper.insertMQMsg(mqMessageRecord);
    }

    /**
     * 获取MD5签名
     *
     * @param param
     * @return
     */
    private String getMd5(String param) {
        try {
            // Two MD5 rounds: the uppercase hex MD5 of the UTF-8 parameter, with the salt
            // appended, is hashed again and uppercased, giving 32 uppercase hex characters. Null
            // is returned if MD5 is unavailable.
            return MD5Utils.md5Hex((MD5Utils.md5Hex(param.getBytes(StandardCharsets.UTF_8)).toUpperCase() + salt).getBytes(StandardCharsets.UTF_8)).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getMd5Msg(String param) {
        try {
            // Same two-round MD5 as getMd5, but with the key property appended instead of the
            // salt.
            return MD5Utils.md5Hex((MD5Utils.md5Hex(param.getBytes(StandardCharsets.UTF_8)).toUpperCase() + key).getBytes(StandardCharsets.UTF_8)).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成交易流水号（时间戳+随机串）
     */
    private String transactionNum() {
        // The timestamp from sdf followed by the first RANDOM_STRING_LENGTH hex characters of a
        // UUID without dashes.
        return sdf.format(new Date(System.currentTimeMillis()))
                + IdUtil.simpleUUID().substring(0, RANDOM_STRING_LENGTH);
    }

    /**
     * 获拼接组装的参数
     *
     * @param template
     * @param dto
     * @return
     */
    private String replaceOrderXml(String template, TakeOrderDto dto) {
        // Each placeholder is replaced by its escaped value, with null as empty text; placeholders
        // missing from the template, such as {DataSrc} in both order templates, are simply not
        // found.
        return template.replace("{Computerno}", xmlText(dto.getComputerNo()))
                .replace("{CardID}", xmlText(dto.getCardId()))
                .replace("{DataSrc}", xmlText(dto.getDataSrc()))
                .replace("{EmpID_Doct}", xmlText(dto.getEmpIdDocName()))
                .replace("{OrgID_Diag}", xmlText(dto.getOrgIdDiag()))
                .replace("{DictGroupID}", xmlText(dto.getDictGroupId()))
                .replace("{OrdQuantity}", xmlText(dto.getOrdQuantity()));
    }

    private String xmlText(String value) {
        // Null becomes empty text before XmlUtil.escape, so a missing value never leaves its
        // placeholder in place.
        return XmlUtil.escape(Optional.ofNullable(value).orElse(""));
    }

    /**
     * 获拼接组装的参数
     *
     * @param template
     * @param dto
     * @return
     */
    private String replaceDeleteOrderXml(String template, DeleteOrderDto dto) {
        // Values pass through xmlText and then XmlUtil.escape once more, so each special character
        // is escaped twice: a value containing < ends up with &amp;lt; in its place, inside a
        // template whose tags are already entities.
        return template
                .replace("{Computerno}", XmlUtil.escape(xmlText(dto.getComputerNo())))
                .replace("{CardID}", XmlUtil.escape(xmlText(dto.getCardId())))
                .replace("{DataSrc}", XmlUtil.escape(xmlText(dto.getDataSrc())))
                .replace("{OrdID}", XmlUtil.escape(xmlText(dto.getOrdId())));
    }

    // 检查字符串是否包含 "输卵管" 加上另一个指定的关键字
    private boolean containsFallopianTubeKeyword(String text, String keyword) {
        // Blank text or a blank keyword gives false.
        if (StringUtils.isBlank(text) || StringUtils.isBlank(keyword)) {
            return false;
        }

        // 对关键字进行转义，避免特殊字符
        String escapedKeyword = Pattern.quote(keyword);

        // 构建正则表达式，排除中间有标点符号或空格的情况
        // 正则解释：
        // 输卵管  匹配 "输卵管"
        // [^，。；：！？、,.;:!?\\s]*  匹配任意数量的非标点符号和非空格字符
        // 拼接关键字
        String regex = "\u8f93\u5375\u7ba1[^，。；：！？、,.;:!?\\s]*" + escapedKeyword;

        // A keyword that itself contains the prefix text may also match on its own, without the
        // prefix in front of it.
        if (keyword.contains("输卵管")) {
            regex = "(" + regex + ")|(" + escapedKeyword + ")";
        }

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);

        // find searches anywhere in the text, so one occurrence is enough. With the keyword 积水,
        // text with the prefix, then 左侧, then 积水 matches, while a comma or space between them
        // prevents the match.
        return matcher.find();
    }
}
