/*
 * Implements the inbound request service in three strands. commonReqToMQ turns a business-system
 * request into a queue message unless the data type is configured for push, and uses
 * callRequestCache keyed by data type and ID card number so a key is sent once while it stays
 * cached. surgicalRecords and uploadPatientInfo map an entity to an upload DTO, replace null
 * String fields with empty strings, post the JSON to a configured URL and return the response's
 * data field only when its code is 1. diagnosisReceive forwards diagnoses to the hospital's remote
 * caller, splitting an update into a delete followed by an insert.
 */
package com.df.sic.task.third.ccrm.service.v3.impl;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.domain.entity.dfsic.SurgeryInfo;
import com.df.sic.task.third.ccrm.domain.entity.dto.ReqQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.hosp.SurgeryInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.hosp.UploaderPatientDTO;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.enums.DataGetMethodEnum;
import com.df.sic.task.third.ccrm.service.v3.ReqService;
import com.df.sic.task.third.ccrm.utils.DfsicMQMsgSender;
import com.df.sic.task.third.ccrm.utils.HttpUtils;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.domain.common.query.DiagnosisQuery;
import com.df.spi.hospital.domain.common.query.ReqCtrlRequestQuery;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.util.ApiUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.cache.Cache;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;
import javax.jms.Queue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ReqServiceImpl implements ReqService {
    private static final Logger logger = LoggerFactory.getLogger(ReqServiceImpl.class);
    /**
     * Selects the remote interface caller used by diagnosisSend.
     */
    @Value("${hospital.code}")
    private String hospitalCode;
    /**
     * Used in commonReqToMQ only for the push-or-queue check; interfaceConfigUtil below builds the
     * queue message and the diagnosis config.
     */
    @Autowired
    private InterfaceConfigUtil configUtil;
    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;
    @Autowired
    private DfsicMQMsgSender producer;
    /**
     * Target of the surgicalRecords POST; the default applies when the property is absent.
     */
    @Value("${dfinfo.surgeryUrl:http://203.0.113.10:5055/api/SZZX/SaveSSJL}")
    private String surgeryUrl;
    @Value("${dfinfo.uploadPatientUrl:http://203.0.113.10:5055/api/SZZX/CreatepatientInfo}")
    private String uploadPatientUrl;
    /**
     * Stamped onto every surgery DTO; the patient upload does not carry it.
     */
    @Value("${dfinfo.organCode:00000000-0}")
    private String organCode;
    /**
     * Holds the keys of requests already queued; while a key is present, repeats of that request
     * are dropped.
     */
    @Resource(name = "callRequestCache")
    private Cache<String, String> callRequestCache;
    /**
     * Receives requests whose system name equals the CCRM code; sivfReqQueue takes every other
     * name, null included.
     */
    @Autowired
    @Qualifier("dfsic.reqqueue")
    private Queue reqQueue;

    @Autowired
    @Qualifier("dfsic.sivfReqQueue")
    private Queue sivfReqQueue;

    private static final String DIAGNOSIS_I = "I";
    private static final String DIAGNOSIS_D = "D";
    private static final String DIAGNOSIS_U = "U";

    // 创建静态映射表
    private static final Map<String, String> ethnicMap = new HashMap<>();

    // 静态代码块初始化映射表
    static {
        // Maps an ethnic group name to a code from 1 to 56, e.g. 回族 gives "3"; a name not listed,
        // or null, looks up as null.
        ethnicMap.put("汉族", "1");
        ethnicMap.put("蒙古族", "2");
        ethnicMap.put("回族", "3");
        ethnicMap.put("藏族", "4");
        ethnicMap.put("维吾尔族", "5");
        ethnicMap.put("苗族", "6");
        ethnicMap.put("彝族", "7");
        ethnicMap.put("壮族", "8");
        ethnicMap.put("布依族", "9");
        ethnicMap.put("朝鲜族", "10");
        ethnicMap.put("满族", "11");
        ethnicMap.put("侗族", "12");
        ethnicMap.put("瑶族", "13");
        ethnicMap.put("白族", "14");
        ethnicMap.put("土家族", "15");
        ethnicMap.put("哈尼族", "16");
        ethnicMap.put("哈萨克族", "17");
        ethnicMap.put("傣族", "18");
        ethnicMap.put("黎族", "19");
        ethnicMap.put("傈僳族", "20");
        ethnicMap.put("佤族", "21");
        ethnicMap.put("畲族", "22");
        ethnicMap.put("高山族", "23");
        ethnicMap.put("拉祜族", "24");
        ethnicMap.put("水族", "25");
        ethnicMap.put("东乡族", "26");
        ethnicMap.put("纳西族", "27");
        ethnicMap.put("景颇族", "28");
        ethnicMap.put("柯尔克孜族", "29");
        ethnicMap.put("土族", "30");
        ethnicMap.put("达斡尔族", "31");
        ethnicMap.put("仫佬族", "32");
        ethnicMap.put("羌族", "33");
        ethnicMap.put("布朗族", "34");
        ethnicMap.put("撒拉族", "35");
        ethnicMap.put("毛难族", "36");
        ethnicMap.put("仡佬族", "37");
        ethnicMap.put("锡伯族", "38");
        ethnicMap.put("阿昌族", "39");
        ethnicMap.put("普米族", "40");
        ethnicMap.put("塔吉克族", "41");
        ethnicMap.put("怒族", "42");
        ethnicMap.put("乌孜别克族", "43");
        ethnicMap.put("俄罗斯族", "44");
        ethnicMap.put("鄂温克族", "45");
        ethnicMap.put("德昂族", "46");
        ethnicMap.put("保安族", "47");
        ethnicMap.put("裕固族", "48");
        ethnicMap.put("京族", "49");
        ethnicMap.put("塔塔尔族", "50");
        ethnicMap.put("独龙族", "51");
        ethnicMap.put("鄂伦春族", "52");
        ethnicMap.put("赫哲族", "53");
        ethnicMap.put("门巴族", "54");
        ethnicMap.put("珞巴族", "55");
        ethnicMap.put("基诺族", "56");
    }

    @Override
    public void commonReqToMQ(ReqCtrlRequestQuery query, String dataType) {
        logger.info("请求参数query对象:{},dataType:{}", JSONUtil.toJsonPrettyStr(query), dataType);
        //如果当前为推送数据,不使用队列
        if(DataGetMethodEnum.PUSH.getCode().equals(configUtil.dateGetMethdoByDataType(dataType))){
            // Data types configured for push are neither queued nor cached.
            return;
        }
        try {
            // A null ID card number concatenates as the text null, e.g. data type X gives the key
            // X_null, so all such requests of one type share a key.
            String cacheKey = dataType + "_" + query.getIdCardNumber();
            // getIfPresent returns null for an absent key, so only uncached requests are sent.
            if (StringUtils.isBlank(callRequestCache.getIfPresent(cacheKey))) {
                ReqQueueMessageDTO dto = interfaceConfigUtil.prepareReqQueueMessageDTO(query, dataType);
                logger.info("Send to REQQUEUE dto：{}", JSONUtil.toJsonPrettyStr(dto));
                // A null system name fails the equals check and routes to sivfReqQueue.
                producer.sendMessage(DFSystemEnum.CCRM.getCode().equals(query.getSystemName()) ? reqQueue : sivfReqQueue, JSONObject.toJSONString(dto));
                logger.info("Req send success,commonReqToMQ function end");
                // The key is stored only after sendMessage returns; if sending throws, nothing is
                // cached and the same request can be retried.
                callRequestCache.put(cacheKey,cacheKey);
            } else {
                logger.info("{}请求命中缓存,当前请求被拦截;系统编码:{},患者证件号码:{}",dataType,query.getSystemName(),query.getIdCardNumber());
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller gets no signal that queueing
            // failed.
            logger.warn("收到业务系统{}请求,请求存入MQ失败,错误信息:{}", dataType, e.getMessage());
        }
    }


    @Override
    public String surgicalRecords(SurgeryInfo info) {
        logger.info("上传手术记录^info:{}", JSONUtil.toJsonPrettyStr(info));
        SurgeryInfoDTO dto = new SurgeryInfoDTO();
        BeanUtils.copyProperties(info, dto);
        // 类型不同 (Integer/Long -> String) 的字段 copyProperties 不复制
        dto.setInhospNum(Objects.toString(info.getInhospNum(), null));
        dto.setInhospSerialNo(Objects.toString(info.getInhospSerialNo(), null));
        dto.setSurgerySeqNo(Objects.toString(info.getSurgerySeqNo(), null));
        dto.setOrganCode(organCode);
        // Runs after every setter so that fields just set to null are also emptied before
        // serialization.
        convertNullStringsToEmpty(dto);
        ObjectMapper mapper = new ObjectMapper();
        String json = "";
        try {
            // If serialization throws, json stays empty and that empty body is still posted.
            json = mapper.writeValueAsString(dto);
        } catch (JsonProcessingException e) {
        }
        String response = HttpUtils.doPost(surgeryUrl, json);
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            // A missing code gives null, and unboxing it in the comparison throws; that exception,
            // like a null or unparsable response, lands in the catch below.
            Integer code = jsonObject.getInteger("code");
            if (1 == code) {
                logger.info("上传手术记录成功^res:{}", response);
                return jsonObject.getString("data");
            }
        } catch (Exception e) {
            // After the catch, control falls through to the failure log as well, so an error is
            // logged twice.
            logger.error("上传手术记录报错^res:{}, msg:{},err:{}", response, e.getMessage(), e.getStackTrace());
        }
        logger.error("上传手术记录失败^res:{}", response);
        // Null is the failure result for any code other than 1 and for any error.
        return null;
    }

    @Override
    public String uploadPatientInfo(PatientInfoVO info) {
        logger.info("上传基本信息^info:{}", JSONUtil.toJsonPrettyStr(info));
        // Follows the same build, empty-null-strings, serialize, post and code-1 check sequence as
        // surgicalRecords.
        UploaderPatientDTO dto = converToUploaderPatientDTO(info);
        // A nation left null by an ethnic lookup miss is sent as an empty string.
        convertNullStringsToEmpty(dto);
        ObjectMapper mapper = new ObjectMapper();
        String json = "";
        try {
            json = mapper.writeValueAsString(dto);
        } catch (JsonProcessingException e) {
        }
        String response = HttpUtils.doPost(uploadPatientUrl, json);
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            Integer code = jsonObject.getInteger("code");
            if (1 == code) {
                logger.info("上传基本信息成功^res:{}", response);
                return jsonObject.getString("data");
            }
        } catch (Exception e) {
            logger.error("上传基本信息报错^res:{}, msg:{},err:{}", response, e.getMessage(), e.getStackTrace());
        }
        logger.error("上传基本信息失败^res:{}", response);
        // Null signals failure, as in surgicalRecords.
        return null;
    }

    /**
     * Copies patient fields one by one; only the nation is translated, through ethnicMap, e.g. 蒙古族
     * becomes "2".
     */
    private UploaderPatientDTO converToUploaderPatientDTO(PatientInfoVO info) {
        UploaderPatientDTO dto = new UploaderPatientDTO();
        dto.setBirthDate(info.getBirthday());
        dto.setNation(ethnicMap.get(info.getEthnicGroup()));
        dto.setMobile(info.getPhone());
        dto.setPatientName(info.getPatientName());
        dto.setIdNo(info.getCredentialNumber());
        dto.setHospNo(info.getPatientId());
        dto.setSexCode(info.getGenderCode());
        return dto;
    }

    /**
     * Works on the fields declared by the object's runtime class only, so inherited String fields
     * stay null; non-String fields are untouched and a null object is a no-op.
     */
    public static void convertNullStringsToEmpty(Object obj) {
        if (obj == null) {
            return;
        }
        // 获取对象的类信息
        Class<?> clazz = obj.getClass();
        // 获取对象中所有的字段
        Field[] fields = clazz.getDeclaredFields();
        // 遍历所有字段
        for (Field field : fields) {
            // 如果字段是 String 类型
            if (field.getType().equals(String.class)) {
                // 设置字段为可访问
                field.setAccessible(true);
                try {
                    // 获取字段的值
                    Object value = field.get(obj);
                    // 如果字段的值为 null
                    if (value == null) {
                        // 将字段的值设置为 ""
                        field.set(obj, "");
                    }
                } catch (IllegalAccessException e) {
                    // An inaccessible field is skipped after printing the trace; the loop goes on
                    // with the remaining fields.
                    e.printStackTrace();
                    // 处理异常
                }
            }
        }
    }

    @Override
    public boolean diagnosisReceive(DiagnosisQuery param) {
        // A null status throws NullPointerException from the switch before any case is tried.
        switch (param.getStatus()) {
            case DIAGNOSIS_I:
                return diagnosisSend(param);
            case DIAGNOSIS_D:
                return diagnosisSend(param);
            //更新操作需要将原有项目取消后再添加新的项目
            case DIAGNOSIS_U:
                // The caller's object is changed in place, so after an update its status reads I,
                // not U.
                param.setStatus(DIAGNOSIS_D);
                boolean delFlg = diagnosisSend(param);
                param.setStatus(DIAGNOSIS_I);
                // The insert is sent even when the delete failed; e.g. delete false and insert
                // true returns false with the insert already done.
                boolean insertFlg = diagnosisSend(param);
                return  delFlg && insertFlg;
            default:
                // Unsupported statuses make no remote call.
                logger.info("当前诊断类型暂不支持，类型:{}",param.getStatus());
                return false;
        }
    }

    /**
     * 发送诊断信息
     */
    private boolean diagnosisSend(DiagnosisQuery param){
        // Looks up the caller for hospitalCode and the diagnosis interface config again on each
        // send.
        return ApiUtils.getRemoteInterfaceCaller(hospitalCode).sendDiagnosis(param, interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.DIAGNOSIS.getCode()));

    }

}
