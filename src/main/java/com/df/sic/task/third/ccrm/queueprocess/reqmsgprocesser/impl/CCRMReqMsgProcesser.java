/*
 * Handles a request for one patient code. It loads the newest PATIFINF record for the code and
 * uses that record's PATCOD to look up the patient's platform records. Records that share a
 * medical card number are dropped. For each remaining record it fetches data of the requested type
 * from the hospital interface and puts the result on the queue. The one message object is reused,
 * and each record's card and credential numbers are written into it before that record's data is
 * sent. Stopwatch timing wraps the database lookups when the LIS time-log switch is on. Failures
 * inside the per-record work are logged and not rethrown, and the only value the method returns is
 * true.
 */
package com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.json.JSONUtil;

import com.df.sic.task.third.ccrm.domain.entity.PATIFINF;
import com.df.sic.task.third.ccrm.domain.entity.PatientsBasicInfo;
import com.df.sic.task.third.ccrm.domain.entity.dto.ReqQueueMessageDTO;
import com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.AbstractReqMsgProcesser;
import com.df.sic.task.third.ccrm.utils.TimeUnit;
import com.df.spi.hospital.domain.common.dto.ReportData;
import com.df.spi.hospital.domain.common.query.ChiefComplaintQuery;
import com.df.spi.hospital.domain.common.query.PacsReportQuery;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.enums.HospitalEnum;
import com.df.spi.hospital.util.ApiUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * 通过HIS向各个医院发起请求
 *
 */
@Service
public class CCRMReqMsgProcesser extends AbstractReqMsgProcesser {

    private static final Logger logger = LoggerFactory.getLogger(CCRMReqMsgProcesser.class);

    /**
     * Read from the dfinfo.timeLog.lis property and false when that property is not set. It
     * decides whether a StopWatch is created, and it is handed to every TimeUnit call together
     * with the watch.
     */
    @Value("${dfinfo.timeLog.lis:false}")
    private Boolean lisTimeLog;

    /**
     * 根据patcod查询患者基本信息,按病历卡号去重后,按数据类型逐个患者请求医院接口并发送至队列。
     */
    @Override
    public boolean process(ReqQueueMessageDTO msg) {
        //初始化秒表
        StopWatch timeWatch = null;
        // When timing is off, timeWatch stays null, and each TimeUnit call below then receives the
        // null watch along with the false flag.
        if (lisTimeLog) {
            timeWatch = new StopWatch();
        }
        //从dfinfo#PATIFINF表获取患者诊疗卡号等信息
        TimeUnit.startWatch(timeWatch, lisTimeLog, "通过patcod获取lis@dfinfo中PATIFINF的信息");
        // patifinfMapper comes from the parent class. The newest row for the message's patient
        // code is taken, and the PATCOD of that row, not the code in the message, drives the next
        // lookup.
        PATIFINF patientInfo = patifinfMapper.findNewestOneByCode(msg.getPatcod());
        TimeUnit.stopWatch(timeWatch, lisTimeLog);
        // The data type is read once, before the loop, and selects the same branch for every
        // deduplicated record.
        String dataType = msg.getDataType();
        logger.info("获取接口信息:{}", JSONUtil.toJsonPrettyStr(patientInfo));
        // A one-element list, because queryPatientIdCardNumbers takes a list of codes rather than
        // a single code.
        List<String> patientIds = new ArrayList<>();
        patientIds.add(patientInfo.getPATCOD());
        //查询出患者CCRM系统中的基本信息
        TimeUnit.startWatch(timeWatch, lisTimeLog, "根据Patcod查询出患者信息");
        // One code can return several platform records, and these are narrowed by medical card
        // number below.
        List<PatientsBasicInfo> ccrmPatientInfos = ccrmMapper.queryPatientIdCardNumbers(patientIds);
        TimeUnit.stopWatch(timeWatch, lisTimeLog);
        logger.info("根据Patcod查询到患者信息数量:{}", ccrmPatientInfos.size());
        // With no platform records, nothing is requested or queued and the timing summary is not
        // printed, yet the method still returns true.
        if (CollectionUtil.isNotEmpty(ccrmPatientInfos)) {
            // The outer try also covers the deduplication. Records are collected into a TreeSet
            // ordered by medical card number, so a record whose card number equals one already
            // held is not added. The first record in query order is kept and the result comes out
            // sorted by card number; for example, cards B, A, B give [A, B], holding the first B.
            try {
                //去重
                List<PatientsBasicInfo> listWithoutDuplicates = ccrmPatientInfos.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(
                        () -> new TreeSet<>(Comparator.comparing(PatientInfoVO::getMedicalCardNumber))), ArrayList::new));

                logger.info("患者身份信息:{}", JSONUtil.toJsonPrettyStr(listWithoutDuplicates));
                // Each record has its own try, so an exception for one card number is logged and
                // the loop goes on to the next record.
                for (PatientsBasicInfo ccrmPatientInfo : listWithoutDuplicates) {
                    try {
                        // msg is shared by all iterations, so these setters overwrite the previous
                        // record's card and credential numbers. The data queued for this record
                        // therefore carries its own identifiers.
                        msg.setMedicalCardNumber(ccrmPatientInfo.getMedicalCardNumber());
                        msg.setIdCardNumber(ccrmPatientInfo.getCredentialNumber());
                        // Branches exist only for the HIS_BASE, LIS, PACS and
                        // HIS_MEDICATION_ADVICE codes, and any other data type leaves the record
                        // without a request.
                        if (DataTypeEnum.HIS_BASE.getCode().equals(dataType)) {
                            //HIS-基础数据的处理方式
                            //创建请求参数query
                            ChiefComplaintQuery param = new ChiefComplaintQuery();
                            //设置证件号码,医疗卡号,患者id,并发起请求
                            param.setIdCardNumber(ccrmPatientInfo.getCredentialNumber());
                            param.setMedicalCardNumber(ccrmPatientInfo.getMedicalCardNumber());
                            param.setPatientId(ccrmPatientInfo.getId());
                            // hospitalCode, inherited from the parent class, chooses the remote
                            // caller, and the interface configuration is looked up by the HIS_BASE
                            // code. The returned strings are queued under the HIS_BASE type with
                            // the updated msg.
                            List<String> datas = ApiUtils.getRemoteInterfaceCaller(this.hospitalCode).getHisPatient(param, getInterfaceConfig(DataTypeEnum.HIS_BASE.getCode()));
                            //将查询到的结果发送至队列
                            putDataToMq(this.hospitalCode, msg, DataTypeEnum.HIS_BASE.getCode(), datas);
                        } else if (DataTypeEnum.LIS.getCode().equals(dataType)) {
                            // Timing for the LIS request starts per record. After the hospital
                            // call, the record's credential number and patient name are written
                            // onto msg, so the queued LIS message carries them whatever the call
                            // did with msg.
                            TimeUnit.startWatch(timeWatch, lisTimeLog, "查询医院接口获取Lis数据");
                            //LIS数据的处理方式,按医院代码选择调用方式
                            List<ReportData> datas = new ArrayList<>();
                            // Each listed code is compared in order with hospitalCode and sent to
                            // its own call method; the first match wins, and an unlisted code
                            // falls through to the generic commCallProcess. Some methods receive
                            // msg.getDataType() and others the local dataType, which was read from
                            // msg before the loop.
                            if ("100017".equals(hospitalCode)) {
                                // This is the only hospital call method in the chain that is also
                                // handed msg itself.
                                datas = h100017CallProcess(patientInfo, ccrmPatientInfo, msg, msg.getDataType());
                            } else if ("100023".equals(hospitalCode)) {
                                datas = h100023CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("100014".equals(hospitalCode)) {
                                datas = h100014CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("100015".equals(hospitalCode)) {
                                datas = h100015CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if ("100040".equals(hospitalCode)) {
                                datas = h100040CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if ("100008".equals(hospitalCode)) {
                                datas = h100008CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if ("100030".equals(hospitalCode)) {
                                datas = h100030CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if ("100043".equals(hospitalCode)) {
                                datas = h100043CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if ("100049".equals(hospitalCode)) {
                                datas = h100049CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if ("1000169".equals(hospitalCode)) {
                                datas = h1000169CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if ("100052".equals(hospitalCode)) {
                                datas = h100052CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if ("100060".equals(hospitalCode)) {
                                datas = h100060CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if ("100064".equals(hospitalCode)) {
                                datas = h100064CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if (HospitalEnum.HOSPITAL_INFO.TYZXYY.getHospitalCode().equals(hospitalCode)) {
                                datas = h100065CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            }else if ("100069".equals(hospitalCode)) {
                                datas = h100069CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if (HospitalEnum.HOSPITAL_INFO.NBFNETYY.getHospitalCode().equals(hospitalCode)) {
                                datas = h100021CallProcess(patientInfo, ccrmPatientInfo,dataType);
                            } else if ("100075".equals(hospitalCode)) {
                                //根据平台唯一的病历卡号查询出patid
                                List<String> patientIdList = hisMapper.getPatientIdByMedicalCardNumber(ccrmPatientInfo.getMedicalCardNumber());
                                // For this code one card number can map to several patient ids.
                                // Each id is written into ccrmPatientInfo, and commCallProcess
                                // runs once per id, appending to datas; ids [p1, p2] give two
                                // calls whose reports are concatenated, and the record keeps p2
                                // afterwards. With no ids, a single call uses the patient id the
                                // record already holds.
                                if (CollectionUtil.isNotEmpty(patientIdList)) {
                                    for (int i = 0; i < patientIdList.size(); i++) {
                                        //逐个patid调用接口
                                        ccrmPatientInfo.setPatientId(patientIdList.get(i));
                                        List<ReportData> reportData = commCallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                                        datas.addAll(reportData);
                                    }
                                } else {
                                    datas = commCallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                                }
                            } else if("100034".equals(hospitalCode)){
                                datas = h100064CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if ("100084".equals(hospitalCode)){
                                datas = h100084CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("100089".equals(hospitalCode)){
                                datas = h100089CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("100093".equals(hospitalCode)){
                                datas = h100093CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("1000101".equals(hospitalCode)){
                                datas = h100065CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("1000113".equals(hospitalCode)){
                                datas = h1000113CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("1000107".equals(hospitalCode)){
                                datas = h1000107CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("100027".equals(hospitalCode)) {
                                datas = h100027CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("1000125".equals(hospitalCode)) {
                                datas = h1000125CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("100077".equals(hospitalCode)) {
                                datas = h100077CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("1000138".equals(hospitalCode)) {
                                datas = h1000138CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("1000141".equals(hospitalCode)) {
                                datas = h1000141CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if ("1000147".equals(hospitalCode)) {
                                datas = h1000147CallProcess(patientInfo, ccrmPatientInfo, dataType);
                            } else if ("1000132".equals(hospitalCode)) {
                                datas = h1000132CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("1000166".equals(hospitalCode)) {
                                datas = h1000166CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else if ("1000164".equals(hospitalCode)) {
                                datas = h1000164CallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            } else {
                                //通用调用方式
                                datas = commCallProcess(patientInfo, ccrmPatientInfo, msg.getDataType());
                            }
                            //将身份证号回写
                            msg.setIdCardNumber(ccrmPatientInfo.getCredentialNumber());
                            //回写患者姓名
                            msg.setPatientName(ccrmPatientInfo.getPatientName());
                            //发送
                            putDataToMq(this.hospitalCode, msg, datas);
                        } else if (DataTypeEnum.PACS.getCode().equals(dataType)) {
                            PacsReportQuery pacsQuery = new PacsReportQuery();
                            pacsQuery.setIdCardNumber(ccrmPatientInfo.getCredentialNumber());
                        } else if (DataTypeEnum.HIS_MEDICATION_ADVICE.getCode().equals(dataType)) {
                            //HIS_MEDICATION_ADVICE的处理方式
                            //创建请求参数query
                            ChiefComplaintQuery param = new ChiefComplaintQuery();
                            //设置请求参数并发起请求
                            param.setIdCardNumber(ccrmPatientInfo.getPatientId());
                            List<String> datas = ApiUtils.getRemoteInterfaceCaller(this.hospitalCode).getMedicationAdviceInfo(param, getInterfaceConfig(DataTypeEnum.HIS_BASE.getCode()));
                            //将查询到的结果发送至队列
                            putDataToMq(this.hospitalCode, msg, DataTypeEnum.HIS_MEDICATION_ADVICE.getCode(), datas);
                        }
                    } catch (Exception e) {
                        // Only the message text is logged here; the following line prints the
                        // stack trace to standard error.
                        logger.error("处理lis报告数据异常:{}", e.getMessage());
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Reached when something outside the per-record try throws, for example the
                // TreeSet comparator on a record whose medical card number is null, and the
                // records not yet handled are then skipped.
                logger.error("处理lis报告数据异常:{}", e.getMessage());
                e.printStackTrace();
            }
            // The timing summary is printed once, after all records, and only when platform
            // records were found.
            TimeUnit.print(timeWatch, lisTimeLog, "[LIS耗时统计:]获取lis报告处理", logger);
        }
        // Returned whether the per-record requests succeeded or failed.
        return true;
    }

}
