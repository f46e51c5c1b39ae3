/*
 * Reads, stores and serves HIS data for the hospital named by hospital.code. Fetch methods copy a
 * BaseQuery into a ChiefComplaintQuery and call that hospital's RemoteInterfaceCaller with the
 * interface config for the data type. Each returned text becomes a ReportData tagged with the
 * type's code. Save methods write through HisMapper, mostly by selecting first and then inserting
 * or updating; drug dictionary and stock saves instead delete and then insert inside a
 * transaction. Query methods first expand the request into per-patient BaseQuery groups in
 * toBaseQueries, then pass distinct identifiers and a whole-day time window to the mapper. The
 * real-time methods for hospital 100055 call one shared H100055RemoteInterfaceCaller with a config
 * looked up by a fixed type string.
 */
package com.df.sic.task.third.ccrm.service.his.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.controller.hosp.req.PrescriptionRequest;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.HisMapper;
import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.sic.task.third.ccrm.utils.ParamUtil;
import com.df.spi.hospital.api.MqDataParser;
import com.df.spi.hospital.api.RemoteInterfaceCaller;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.impl.H100055.H100055RemoteInterfaceCaller;
import com.df.spi.hospital.api.impl.H100055.domain.EmergencyPrescriptionReq;
import com.df.spi.hospital.api.impl.H100055.domain.prescription.PrescriptionInfo;
import com.df.spi.hospital.api.impl.H100055.domain.response.EmergencyPrescriptionResponseEntity;
import com.df.spi.hospital.api.impl.H100055.domain.response.MetGmDrugResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.PrescriptionResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.RegisterWithdrawalResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.ReportTypeItemResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.UltrasoundInfo;
import com.df.spi.hospital.domain.common.dto.ReportData;
import com.df.spi.hospital.domain.common.query.BaseQuery;
import com.df.spi.hospital.domain.common.query.ChiefComplaintQuery;
import com.df.spi.hospital.domain.common.query.RegisterSupplementaryQuery;
import com.df.spi.hospital.domain.common.query.RegisterWithdrawalQuery;
import com.df.spi.hospital.domain.common.query.ReqCtrlRequestQuery;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.HisPersonnelVo;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.MedicineRepertoryVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;
import com.df.spi.hospital.domain.common.vo.OutpatientPaymentVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.domain.common.vo.PayMethodVo;
import com.df.spi.hospital.domain.common.vo.PrescriptionVO;
import com.df.spi.hospital.domain.common.vo.SDNonPharmaceuticalVO;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.util.ApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * HIS 数据: 经医院 SDK 向 HIS 取数(结果入数据队列), 保存数据队列解析出的 HIS 数据, 查询已保存的数据, 以及顺德(100055) HIS 的实时接口
 */
@Service
public class HisServiceImpl implements HisService {

    private static final Logger logger = LoggerFactory.getLogger(HisServiceImpl.class);

    /** 顺德 HIS 各实时接口的接口配置类型 (Nacos INTERFACE_CONFIGS 的 type) */
    private static final String STATELESS_REVIEWS = "STATELESS_REVIEWS";
    private static final String INSTRUCTIONS = "INSTRUCTIONS";
    private static final String PRESCRIBE_EMERGENCY = "PRESCRIBE_EMERGENCY";
    private static final String DELETE_EMERGENCY = "DELETE_EMERGENCY";
    private static final String REGISTER_WITHDRAWAL = "REGISTER_WITHDRAWAL";
    private static final String REGISTER_SUPPLEMENTARY = "REGISTER_SUPPLEMENTARY";
    private static final String ULTRASOUND = "ULTRASOUND";
    private static final String REPORT_TYPE_ITEM = "REPORT_TYPE_ITEM";
    private static final String MET_GM_DRUG = "MET_GM_DRUG";
    private static final String PRESCRIPTION_PUSH = "PRESCRIPTION_PUSH";
    private static final String PRESCRIPTION_CANCEL = "PRESCRIPTION_CANCEL";
    private static final String HIS_PRESCRIPTION = "HIS_PRESCRIPTION";
    private static final String PAY_METHOD = "PAY_METHOD";

    @Autowired
    private HisMapper hisMapper;

    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;

    /**
     * Selects the caller and parser in caller() and parser() and is passed to outpatientPayments
     * by getOutPatientPayments; getPaymentInfo hides it behind its own parameter of the same name.
     */
    @Value("${hospital.code}")
    protected String hospitalCode;

    /**
     * Built directly instead of being looked up by hospitalCode, so every real-time method below
     * uses the 100055 implementation whatever hospital.code is set to.
     */
    private final H100055RemoteInterfaceCaller h100055RemoteInterfaceCaller = new H100055RemoteInterfaceCaller();

    // ---------------------------------------------------------------- 向 HIS 取数 (请求队列)

    @Override
    public List<ReportData> processHisBaseReqQueueData(BaseQuery baseQuery) {
        // caller() is evaluated here, once per call, when the method reference is created; request
        // then supplies the copied query and the config for HIS_BASE.
        return request(DataTypeEnum.HIS_BASE, baseQuery, caller()::getHisPatient);
    }

    @Override
    public List<ReportData> processHisMrecReqQueueData(BaseQuery baseQuery) {
        return request(DataTypeEnum.HIS_MEDICAL_RECORD, baseQuery, caller()::getHisMedicalRecord);
    }

    @Override
    public List<ReportData> processHisRegisterQueueData(BaseQuery baseQuery) {
        return request(DataTypeEnum.HIS_REGISTER, baseQuery, caller()::getHisRegister);
    }

    @Override
    public List<ReportData> processHisRegisterInfo(String startTime, String endTime) {
        // Only the time window is set, so every identifier field of the query keeps its default
        // value.
        BaseQuery baseQuery = new BaseQuery();
        baseQuery.setBeginTime(startTime);
        baseQuery.setEndTime(endTime);
        return processHisRegisterQueueData(baseQuery);
    }

    @Override
    public List<ReportData> processHisMedicationAdviceReqQueueData(BaseQuery baseQuery) {
        return request(DataTypeEnum.HIS_MEDICATION_ADVICE, baseQuery, caller()::getMedicationAdviceInfo);
    }

    @Override
    public List<ReportData> processHisMedicalExaminationReqQueueData(BaseQuery baseQuery) {
        return request(DataTypeEnum.HIS_MEDICAL_EXAMINATION, baseQuery, caller()::getMedicalExamination);
    }

    @Override
    public List<ReportData> processMedicineReqQueueData(BaseQuery baseQuery) {
        return request(DataTypeEnum.MEDICINE, baseQuery, caller()::getMedicine);
    }

    /**
     * 药品库存 (调用方传入 药品编码, 药房编码, 接口配置)
     */
    @Override
    public List<ReportData> getMedicalRepertory(String drugCode, String drugDeptCode, InterfaceConfig config) {
        logger.info("获取药品库存^drugCode:{},drugDeptCode:{}", drugCode, drugDeptCode);
        // Unlike request, this uses the config passed in by the caller rather than looking one up;
        // each returned text becomes one ReportData tagged MEDICINE_REPERTORY.
        return toReportData(DataTypeEnum.MEDICINE_REPERTORY, caller().getMedicineRepertory(drugCode, drugDeptCode, config));
    }

    // ---------------------------------------------------------------- 患者基本信息

    @Override
    public void savePatientBaseInfo(PatientInfoVO patientInfoVO) {
        // On a match, the existing id is copied onto the incoming object so the update targets
        // that row; the caller's object is changed as a side effect.
        PatientInfoVO exist = hisMapper.selectPatientInfo(patientInfoVO);
        if (exist == null) {
            hisMapper.insertPatientBaseInfo(patientInfoVO);
        } else {
            patientInfoVO.setId(exist.getId());
            hisMapper.updatePatientInfo(patientInfoVO);
        }
    }

    /**
     * 100075: 患者以病历卡号为准, patientId 由挂号信息补充 (tryUpdateHisBasePatientId)
     */
    @Override
    public void saveH100075PatientBaseInfo(PatientInfoVO patientInfoVO) {
        // Several local patients can share one medical card number. Each of them is overwritten
        // with the same incoming data, and after the loop the incoming object carries the id of
        // the last one.
        List<PatientInfoVO> exists = hisMapper.selectPatientInfoList(patientInfoVO.getMedicalCardNumber());
        if (CollectionUtil.isEmpty(exists)) {
            hisMapper.insertPatientBaseInfo(patientInfoVO);
            return;
        }
        for (PatientInfoVO exist : exists) {
            patientInfoVO.setId(exist.getId());
            hisMapper.updatePatientInfo(patientInfoVO);
        }
    }

    /**
     * 按病历卡号补写患者的 patientId (调用方传入 病历卡号, patientId); 无该病历卡号的患者时返回 false
     */
    @Override
    public boolean tryUpdateHisBasePatientId(String medicalCardNumber, String patientId) {
        // Returns true when the mapper reports at least one affected row.
        return hisMapper.tryUpdateHisBasePatientId(medicalCardNumber, patientId) > 0;
    }

    @Override
    public List<PatientInfoVO> getPatientInfoVOList(ReqCtrlRequestQuery query) {
        // The id card number is passed as given, and each identifier list is merged across all
        // patient groups; the mapper is skipped when toBaseQueries returns no group.
        return forPatients(query, baseQueries -> hisMapper.getPatientInfoList(query.getIdCardNumber(), values(baseQueries, BaseQuery::getPatientId),
                values(baseQueries, BaseQuery::getMedicalCardNumber), values(baseQueries, BaseQuery::getSocialSecurityCardNumber)));
    }

    @Override
    public List<PatientInfoVO> getPatientIdEmpty() {
        return hisMapper.getPatientIdEmpty();
    }

    // ---------------------------------------------------------------- 门诊病历

    /**
     * 同一就诊的病历已存在时不再保存
     */
    @Override
    public void savePatientMedicalRecord(ClinicMedicRecordVO clinicMedicRecordVO) {
        // The existing record is not updated, so later changes to the same visit are not written.
        if (hisMapper.selectMedicalRecord(clinicMedicRecordVO) == null) {
            hisMapper.insertMedicalRecord(clinicMedicRecordVO);
        } else {
            logger.info("门诊病历已存在^clinicSequenceNumber:{}", clinicMedicRecordVO.getClinicSequenceNumber());
        }
    }

    @Override
    public List<ClinicMedicRecordVO> getClinicMedicRecordVOList(ReqCtrlRequestQuery query) {
        return forPatients(query, baseQueries -> hisMapper.getClinicMedicRecordList(values(baseQueries, BaseQuery::getPatientId),
                values(baseQueries, BaseQuery::getMedicalCardNumber), values(baseQueries, BaseQuery::getVisitNum), beginTime(query), endTime(query)));
    }

    /**
     * 100055: 病历不入队列, 直接向 HIS 取并解析
     */
    @Override
    public List<ClinicMedicRecordVO> getClinicMedicRecordVOListForShunDe(ReqCtrlRequestQuery query) {
        // Looked up once for parsing; processHisMrecReqQueueData looks up the same type's config
        // again for each group.
        InterfaceConfig config = config(DataTypeEnum.HIS_MEDICAL_RECORD.getCode());
        List<ClinicMedicRecordVO> result = new ArrayList<>();
        for (BaseQuery baseQuery : toBaseQueries(query)) {
            // The raw request dates are used here, not the whole-day forms built by beginTime and
            // endTime, and they overwrite any times set on the group.
            baseQuery.setBeginTime(query.getBeginTime());
            baseQuery.setEndTime(query.getEndTime());
            for (ReportData data : processHisMrecReqQueueData(baseQuery)) {
                // Each payload is parsed with the type code stored in its own ReportData; an empty
                // group list gives an empty result without any HIS call.
                result.addAll(parser().parsePatientRecordMr(data.getType(), data.getData(), config));
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- 挂号信息

    /**
     * 挂号定时任务: 逐条按就诊号保存 (调用方传入 挂号列表, 开始时间, 结束时间)
     */
    @Override
    public void savePatientRegisterationInfoList(List<PatientRegistrationInfoVO> patientRegistrationInfoVOList, String beginTime, String endTime) {
        // Calling size() on a null list throws NullPointerException before any row is saved.
        logger.info("保存挂号信息^{} ~ {}, 条数:{}", beginTime, endTime, patientRegistrationInfoVOList.size());
        patientRegistrationInfoVOList.forEach(this::savePatientRegisterationInfoByVisitNumber);
    }

    @Override
    public void savePatientRegisterationInfoByVisitNumber(PatientRegistrationInfoVO patientRegistrationInfoVO) {
        // Keyed on visit number: a null select result leads to an insert, and any other result
        // leads to an update by visit number.
        upsert(patientRegistrationInfoVO, hisMapper::selectPatientRegisterationInfoByVisitNumber, hisMapper::insertPatientRegisterationInfo,
                hisMapper::updatePatientRegisterationInfoByVisitNumber);
    }

    /**
     * 有证件号或唯一标识时查该患者的挂号, 否则查时间段内的全部挂号
     */
    @Override
    @SuppressWarnings("deprecation")
    public List<PatientRegistrationInfoVO> getPatientRegistrationInfoVOList(ReqCtrlRequestQuery query) {
        List<BaseQuery> baseQueries = toBaseQueries(query);
        if (baseQueries.isEmpty()) {
            // No patient group exists only when neither an id card number nor unique identifiers
            // produced one, so all registrations in the expanded date window are returned.
            return hisMapper.selectPatientRegisterationInfoByDate(beginTime(query), endTime(query));
        }
        return hisMapper.getPatientRegistrationInfoList(values(baseQueries, BaseQuery::getPatientId), values(baseQueries, BaseQuery::getMedicalCardNumber),
                values(baseQueries, BaseQuery::getVisitNum), query.getIdCardNumber(), beginTime(query), endTime(query));
    }

    // ---------------------------------------------------------------- 用药医嘱 / 检查医嘱

    @Override
    public void saveMedicationAdviceInfo(MedicationAdviceVO medicationAdviceVO) {
        // The select result decides only between insert and update; no id is copied onto the
        // object, so the update relies on the object's own fields.
        upsert(medicationAdviceVO, hisMapper::selectMedicationAdviceInfo, hisMapper::insertMedicationAdviceInfo,
                hisMapper::updateMedicationAdviceInfo);
    }

    @Override
    public List<MedicationAdviceVO> getMedicationAdviceVOList(ReqCtrlRequestQuery query) {
        return forPatients(query, baseQueries -> hisMapper.getMedicationAdviceList(values(baseQueries, BaseQuery::getPatientId),
                values(baseQueries, BaseQuery::getMedicalCardNumber), query.getIdCardNumber(), beginTime(query), endTime(query)));
    }

    @Override
    public void saveMedicalExaminationInfo(MedicalExaminationVO medicalExaminationVO) {
        upsert(medicalExaminationVO, hisMapper::selectMedicalExaminationInfo, hisMapper::insertMedicalExaminationInfo,
                hisMapper::updateMedicalExaminationInfo);
    }

    @Override
    public List<MedicalExaminationVO> getMedicalExaminationVOList(ReqCtrlRequestQuery query) {
        return forPatients(query, baseQueries -> hisMapper.getMedicalExaminationInfoList(values(baseQueries, BaseQuery::getPatientId),
                values(baseQueries, BaseQuery::getMedicalCardNumber), query.getIdCardNumber(), beginTime(query), endTime(query)));
    }

    // ---------------------------------------------------------------- 药品字典 / 药品库存

    /**
     * 按药品ID保存: 已有则更新, 否则新增
     */
    @Override
    public void saveMedicineInfoList(List<MedicineVO> medicineVOList) {
        for (MedicineVO medicineVO : medicineVOList) {
            // Short-circuit evaluation means a blank drugId never reaches the select, so such
            // medicines are always inserted, even when they repeat.
            if (StringUtils.isNotBlank(medicineVO.getDrugId()) && hisMapper.selectMedicineByDrugId(medicineVO.getDrugId()) != null) {
                hisMapper.updateMedicineByDrugId(medicineVO);
            } else {
                hisMapper.insertMedicineInfo(medicineVO);
            }
        }
        // The count covers inserts and updates together.
        logger.info("保存药品信息^条数:{}", medicineVOList.size());
    }

    @Override
    public void updateMedicineInfoByDrugIdList(List<MedicineVO> medicineVOList) {
        // No existence check is made, so medicines with no matching row are not created.
        medicineVOList.forEach(hisMapper::updateMedicineByDrugId);
    }

    @Override
    public List<MedicineVO> getMedicineVOList(ReqCtrlRequestQuery query) {
        // Filtered only by the expanded time window, with no patient filter.
        return hisMapper.getMedicineVOList(beginTime(query), endTime(query));
    }

    /**
     * 药品字典 (按药品编码): 同编码的旧记录替换为新记录
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveSDFYDict(List<MedicineVO> medicineVOS) {
        if (CollectionUtil.isEmpty(medicineVOS)) {
            return;
        }
        // Old rows are deleted by the distinct non-blank drug codes before the batch insert.
        // Because of the transaction, a failed insert also restores the deleted rows. Input items
        // with a blank code delete nothing, and two items with the same code are both inserted.
        hisMapper.deleteSDFYDrugDict(values(medicineVOS, MedicineVO::getDrugCoding));
        hisMapper.saveSDFYDrugDict(medicineVOS);
    }

    @Override
    public void updateSDFYDict(MedicineVO medicineVO) {
        hisMapper.updateSDFYDrugDict(medicineVO);
    }

    @Override
    public void deleteSDFYDict(List<String> drugIdList) {
        // A null or empty list skips the mapper call entirely.
        if (CollectionUtil.isNotEmpty(drugIdList)) {
            hisMapper.deleteSDFYDrugDict(drugIdList);
        }
    }

    /**
     * 药品库存全量替换
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveMedicalRep(List<MedicineRepertoryVO> medicineRepertoryVOS) {
        // The count check only avoids an unneeded delete; the table is then refilled from the
        // input.
        if (hisMapper.selectSDFYMedicalRep() > 0) {
            hisMapper.deleteAllMedicalRep();
        }
        // A null or empty input leaves the table empty once the delete commits, so stock is fully
        // replaced even by nothing.
        if (CollectionUtil.isNotEmpty(medicineRepertoryVOS)) {
            hisMapper.saveSDFYMedicalRep(medicineRepertoryVOS);
        }
    }

    @Override
    public List<MedicineRepertoryVO> getMedicalRepList(ReqCtrlRequestQuery reqCtrlRequestQuery) {
        return hisMapper.getMedicalRepVOList(beginTime(reqCtrlRequestQuery), endTime(reqCtrlRequestQuery));
    }

    @Override
    public List<MedicineRepertoryVO> getMedicalRepListByCode(String code) {
        return hisMapper.getMedicalRepVOListByCode(code);
    }

    // ---------------------------------------------------------------- 非药品字典 / 人员字典

    @Override
    public void saveSDNoPharDict(List<SDNonPharmaceuticalVO> sdNonPharmaceuticalVOList) {
        // A null or empty list skips the batch insert.
        if (CollectionUtil.isNotEmpty(sdNonPharmaceuticalVOList)) {
            hisMapper.saveSDNoPharDict(sdNonPharmaceuticalVOList);
        }
    }

    @Override
    public void updateSDPharDict(SDNonPharmaceuticalVO sdNonPharmaceuticalVO) {
        hisMapper.updateSDNoPharDict(sdNonPharmaceuticalVO);
    }

    @Override
    public void deleteSDNoPharDict(List<String> sdNonPharmaceuticalVOList) {
        if (CollectionUtil.isNotEmpty(sdNonPharmaceuticalVOList)) {
            hisMapper.deleteSDNoPharDict(sdNonPharmaceuticalVOList);
        }
    }

    @Override
    public List<SDNonPharmaceuticalVO> getNoMedicineList(ReqCtrlRequestQuery reqCtrlRequestQuery) {
        return hisMapper.getNoPharList(beginTime(reqCtrlRequestQuery), endTime(reqCtrlRequestQuery));
    }

    @Override
    public List<HisPersonnelVo> getHisPersonnelList() {
        return hisMapper.getHisPersonnelList();
    }

    @Override
    public void saveBatchHisPersonnel(List<HisPersonnelVo> hisPersonnelVos) {
        // A null or empty list skips the batch insert.
        if (CollectionUtil.isNotEmpty(hisPersonnelVos)) {
            hisMapper.saveBatchHisPersonnel(hisPersonnelVos);
        }
    }

    @Override
    public void updateHisPersonnnel(HisPersonnelVo hisPersonnelVo) {
        hisMapper.updateHisPersonnnel(hisPersonnelVo);
    }

    @Override
    public void delBatchHisPersonnel(List<String> userIds) {
        // A null or empty list skips the batch delete.
        if (CollectionUtil.isNotEmpty(userIds)) {
            hisMapper.delBatchHisPersonnel(userIds);
        }
    }

    // ---------------------------------------------------------------- 门诊缴费

    /**
     * 按就诊号+项目编码保存: 已有则更新, 否则新增
     */
    @Override
    public void savePayment(List<OutpatientPaymentVO> outpatientPaymentVOList) {
        if (CollectionUtil.isEmpty(outpatientPaymentVOList)) {
            return;
        }
        List<OutpatientPaymentVO> inserts = new ArrayList<>();
        List<OutpatientPaymentVO> updates = new ArrayList<>();
        // Every existence check runs before any write, so two new items with the same visit and
        // item code both go to inserts.
        for (OutpatientPaymentVO vo : outpatientPaymentVOList) {
            (hisMapper.selectPaymentByClinicCode(vo.getClinicCode(), vo.getItemCode()) > 0 ? updates : inserts).add(vo);
        }
        // New rows are inserted as one batch first, and matched rows are then updated as one
        // batch.
        if (!inserts.isEmpty()) {
            hisMapper.savePayment(inserts);
        }
        if (!updates.isEmpty()) {
            hisMapper.updatePayment(updates);
        }
        logger.info("保存门诊缴费^新增:{},更新:{}", inserts.size(), updates.size());
    }

    /**
     * SIVF 同步处方缴费状态: 按 SIVF 处方号+子号更新, 没有则新增
     */
    @Override
    public void syncPaymentStatus(PrescriptionRequest prescriptionRequest) {
        // A null project list makes this a no-op. Each item is checked and written on its own, and
        // an inserted row carries only the four fields set below.
        for (PrescriptionRequest.ProjectInfo info : CollectionUtil.emptyIfNull(prescriptionRequest.getProjectInfo())) {
            OutpatientPaymentVO item = new OutpatientPaymentVO();
            item.setSivfNo(info.getSivfPrescriptionNo());
            item.setSivfSubNo(info.getSivfPresSubNo());
            item.setRecipeSeq(info.getHisPrescriptionNo());
            item.setPaymentStatus(info.getStatusName());
            if (hisMapper.selectPaymentBySivfNo(item) > 0) {
                hisMapper.updatePaymentBySivfNo(item);
            } else {
                hisMapper.savePayment(Collections.singletonList(item));
            }
        }
    }

    @Override
    public List<OutpatientPaymentVO> getPaymentInfo(String patientId, String hospitalCode, List<String> visitNoList) {
        // The hospitalCode parameter, not the field, picks the caller and parser here; each visit
        // number becomes one query holding the patient id and that visit number.
        return outpatientPayments(hospitalCode, visitNoList, visitNo -> {
            ChiefComplaintQuery query = new ChiefComplaintQuery();
            query.setPatientId(patientId);
            query.setVisitNum(visitNo);
            return query;
        });
    }

    /**
     * 按处方号向 HIS 查询门诊缴费 (调用方传入 证件号, 处方号列表)
     */
    @Override
    public List<OutpatientPaymentVO> getOutPatientPayments(String idCardNumber, List<String> prescriptionNumberList) {
        // Uses the configured hospital; each prescription number becomes one query combined with
        // the id card number.
        return outpatientPayments(hospitalCode, prescriptionNumberList, prescriptionNumber -> {
            ChiefComplaintQuery query = new ChiefComplaintQuery();
            query.setIdCardNumber(idCardNumber);
            query.setPrescriptionNumber(prescriptionNumber);
            return query;
        });
    }

    // ---------------------------------------------------------------- 顺德 HIS 实时接口

    @Override
    public String statelessReviews(String content) {
        // Each real-time method looks up its config by a fixed type string on every call and
        // passes it unchanged to the 100055 caller.
        return h100055RemoteInterfaceCaller.statelessReviews(config(STATELESS_REVIEWS), content);
    }

    /**
     * 药品说明书 (调用方传入 HIS 药品编码, 厂商编码)
     */
    @Override
    public String instructions(String hisCode, String providerId) {
        return h100055RemoteInterfaceCaller.instructions(config(INSTRUCTIONS), hisCode, providerId);
    }

    @Override
    public EmergencyPrescriptionResponseEntity prescribeEmergencyPrescription(PrescriptionVO prescriptionVO) {
        return h100055RemoteInterfaceCaller.prescribeEmergencyPrescription(config(PRESCRIBE_EMERGENCY), prescriptionVO);
    }

    @Override
    public EmergencyPrescriptionResponseEntity deleteEmergencyPrescription(EmergencyPrescriptionReq emergencyPrescriptionReq) {
        return h100055RemoteInterfaceCaller.deleteEmergencyPrescription(config(DELETE_EMERGENCY), emergencyPrescriptionReq);
    }

    @Override
    public RegisterWithdrawalResponse sendRegisterWithdrawalBack(RegisterWithdrawalQuery registerWithdrawalQuery) {
        return h100055RemoteInterfaceCaller.registerWithdrawal(config(REGISTER_WITHDRAWAL), registerWithdrawalQuery);
    }

    @Override
    public RegisterWithdrawalResponse sendRegisterSupplementary(RegisterSupplementaryQuery registerSupplementaryQuery) {
        return h100055RemoteInterfaceCaller.registerSupplementary(config(REGISTER_SUPPLEMENTARY), registerSupplementaryQuery);
    }

    @Override
    public List<UltrasoundInfo> getUltrasound(Date date) {
        // Hutool's formatDate turns the date into the yyyy-MM-dd form before it is sent.
        return h100055RemoteInterfaceCaller.getUltrasound(config(ULTRASOUND), DateUtil.formatDate(date));
    }

    /**
     * 报告类型项目: 同时记入非药品字典中对应项目
     */
    @Override
    public List<ReportTypeItemResponse> getReportTypeItem() {
        List<ReportTypeItemResponse> items = h100055RemoteInterfaceCaller.getReportTypeItem(config(REPORT_TYPE_ITEM));
        // Only items with a non-blank item code are written through the mapper; items without one
        // are still returned to the caller.
        items.stream().filter(item -> StringUtils.isNotBlank(item.getItemCode()))
                .forEach(item -> hisMapper.reportTypeItemByItemCode(item.getItemCode(), item));
        return items;
    }

    @Override
    public List<MetGmDrugResponse> getMetGmDrug(String drug) {
        return h100055RemoteInterfaceCaller.getMetGmDrug(config(MET_GM_DRUG), drug);
    }

    @Override
    public PrescriptionResponse pushPrescription(PrescriptionInfo prescriptionInfo) {
        return h100055RemoteInterfaceCaller.pushPrescription(config(PRESCRIPTION_PUSH), prescriptionInfo);
    }

    @Override
    public PrescriptionResponse cancelPrescription(String prescriptionNo) {
        return h100055RemoteInterfaceCaller.cancelPrescription(config(PRESCRIPTION_CANCEL), prescriptionNo);
    }

    @Override
    public String hisPrescriptionRequest(PrescriptionVO prescription) {
        return h100055RemoteInterfaceCaller.hisPrescription(config(HIS_PRESCRIPTION), prescription);
    }

    /**
     * 支付方式 (调用方传入 证件号, 姓名, 卡号)
     */
    @Override
    public List<PayMethodVo> getPayMethods(String idCardNumber, String name, String cardNo) {
        return h100055RemoteInterfaceCaller.getPayMethods(config(PAY_METHOD), idCardNumber, name, cardNo);
    }

    // ---------------------------------------------------------------- 内部方法

    private RemoteInterfaceCaller caller() {
        // Looked up on every call rather than cached; the result depends only on the configured
        // hospital code.
        return ApiUtils.getRemoteInterfaceCaller(hospitalCode);
    }

    private MqDataParser parser() {
        return ApiUtils.getMqDataParser(hospitalCode);
    }

    private InterfaceConfig config(String type) {
        return interfaceConfigUtil.getInterfaceConfig(type);
    }

    /**
     * 以 BaseQuery 的标识与时间段向 HIS 取该类型的数据, 每份报文一条 ReportData
     */
    private List<ReportData> request(DataTypeEnum type, BaseQuery baseQuery,
                                     BiFunction<ChiefComplaintQuery, InterfaceConfig, List<String>> call) {
        logger.info("向HIS取数^type:{},query:{}", type.getCode(), baseQuery);
        // BeanUtil.copyProperties copies same-named properties into a new ChiefComplaintQuery, so
        // baseQuery is not changed. The config is found by the type's code; for example HIS_BASE
        // uses config(HIS_BASE.getCode()).
        return toReportData(type, call.apply(BeanUtil.copyProperties(baseQuery, ChiefComplaintQuery.class), config(type.getCode())));
    }

    private static List<ReportData> toReportData(DataTypeEnum type, List<String> payloads) {
        List<ReportData> result = new ArrayList<>();
        // One ReportData per payload in the same order; an empty payload list gives an empty
        // result.
        for (String payload : payloads) {
            ReportData data = new ReportData();
            data.setType(type.getCode());
            data.setData(payload);
            result.add(data);
        }
        return result;
    }

    private <T> List<OutpatientPaymentVO> outpatientPayments(String hospitalCode, List<T> keys, Function<T, ChiefComplaintQuery> toQuery) {
        // Parsing is tagged with config.getType() rather than the enum code, and the caller and
        // parser are looked up again for each key and each text. Example: two keys that each
        // return three texts lead to six parse calls, and all their results go into one list.
        InterfaceConfig config = config(DataTypeEnum.OUTPATIENT_PRESCRIPTION_PAYMENT.getCode());
        List<OutpatientPaymentVO> result = new ArrayList<>();
        // A null key list is treated as empty, so HIS is not called and the result is empty.
        for (T key : CollectionUtil.emptyIfNull(keys)) {
            for (String text : ApiUtils.getRemoteInterfaceCaller(hospitalCode).getOutpatientPayment(toQuery.apply(key), config)) {
                result.addAll(ApiUtils.getMqDataParser(hospitalCode).parseOutpatientPayment(config.getType(), text, config));
            }
        }
        return result;
    }

    /**
     * 请求参数转为每个患者一组查询参数 (同 GetServiceImpl): 本地有该证件号的患者时用其标识, 唯一标识中不属于这些患者的各成一组;
     * 本地无该患者时以证件号查询; 既无证件号也无唯一标识时为空
     */
    private List<BaseQuery> toBaseQueries(ReqCtrlRequestQuery query) {
        String idCardNumber = query.getIdCardNumber();
        // A blank id card number skips the local patient lookup.
        List<PatientInfoVO> patients = StringUtils.isBlank(idCardNumber) ? Collections.emptyList()
                : hisMapper.selectPatientInfoListByCredentialNumber(idCardNumber);
        List<BaseQuery> baseQueries = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(query.getUniqueIdentifiers())) {
            // When unique identifiers are given, ParamUtil.getUnion builds the groups from the
            // local patients and those identifiers, and the later steps are skipped.
            return ParamUtil.getUnion(baseQueries, patients, query.getUniqueIdentifiers(), idCardNumber);
        }
        if (StringUtils.isNotBlank(idCardNumber) && patients.isEmpty()) {
            // An id card number with no local patient becomes one group that holds only that
            // number.
            baseQueries.add(ParamUtil.initSpecailBaseQuery(idCardNumber, null));
        }
        // Each local patient becomes its own group. Example: an id card matching two local
        // patients and no identifiers gives two groups; no id card and no identifiers gives none.
        patients.forEach(vo -> baseQueries.add(ParamUtil.initBaseQuery(vo)));
        return baseQueries;
    }

    /**
     * 以请求参数得到的各患者查询参数查询; 无患者查询参数时为空
     */
    private <T> List<T> forPatients(ReqCtrlRequestQuery query, Function<List<BaseQuery>, List<T>> select) {
        List<BaseQuery> baseQueries = toBaseQueries(query);
        // An empty group list returns a new mutable list without calling select, so the mapper
        // never runs with every identifier list empty.
        return baseQueries.isEmpty() ? new ArrayList<>() : select.apply(baseQueries);
    }

    /**
     * 已有 (select 查到) 则更新, 否则新增
     */
    private static <T> void upsert(T vo, Function<T, ?> select, Consumer<T> insert, Consumer<T> update) {
        // Only whether the select result is null matters; the found object is discarded, and
        // update receives the incoming object unchanged.
        if (select.apply(vo) == null) {
            insert.accept(vo);
        } else {
            update.accept(vo);
        }
    }

    /** 各组中某个标识的非空去重值 */
    private static <T> List<String> values(List<T> items, Function<T, String> getter) {
        // Values that fail StringUtils.isNotBlank are dropped, and distinct keeps the first
        // occurrence in order. Example: getter values P1, P2, P1 give [P1, P2].
        return items.stream().map(getter).filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList());
    }

    /** 查询开始日期 (yyyy-MM-dd) 的 00:00:00 */
    private static String beginTime(ReqCtrlRequestQuery query) {
        return ParamUtil.LocalDateStr2LocalDateTimeStr(query.getBeginTime(), false);
    }

    /** 查询结束日期 (yyyy-MM-dd) 的 23:59:59 */
    private static String endTime(ReqCtrlRequestQuery query) {
        return ParamUtil.LocalDateStr2LocalDateTimeStr(query.getEndTime(), true);
    }
}
