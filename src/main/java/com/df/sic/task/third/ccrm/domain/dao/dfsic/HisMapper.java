/*
 * Reads and writes local copies of hospital-system data through MyBatis: patient base records,
 * clinic medical records, registrations, medication advice, medicines and stock, examinations,
 * personnel, non-pharmaceutical items and outpatient payments, going by the VO types each method
 * carries. MyBatis binds each method to the mapped statement with the same id. A method given one
 * whole VO without @Param lets that statement read the VO's properties by bare name; every other
 * argument is reachable only under its quoted @Param name. Write methods returning int report the
 * affected-row count, and those returning boolean report whether that count was above zero.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.spi.hospital.api.impl.H100055.domain.response.ReportTypeItemResponse;
import com.df.spi.hospital.domain.common.vo.ClinicMedicRecordVO;
import com.df.spi.hospital.domain.common.vo.HisPersonnelVo;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.MedicineRepertoryVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;
import com.df.spi.hospital.domain.common.vo.OutpatientPaymentVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.domain.common.vo.SDNonPharmaceuticalVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface HisMapper {

    /**
     * Returns a list, so several patient rows sharing one credential number come back together,
     * and no match gives an empty list rather than null.
     */
    List<PatientInfoVO> selectPatientInfoListByCredentialNumber(@Param("credentialNumber") String credentialNumber);

    /**
     * The VO is the parameter object itself, so the mapped SQL names its fields directly; the int
     * is the number of rows inserted.
     */
    int insertPatientBaseInfo(PatientInfoVO patientInfoVO);

    /**
     * With a single-object result, MyBatis returns null when no row matches and throws
     * TooManyResultsException when two or more do, so the fields set on selfSelect must narrow the
     * match to one row.
     */
    PatientInfoVO selectPatientInfo(PatientInfoVO selfSelect);

    List<String> selectPatientInfos(@Param("idCardNumber") String idCardNumber);

    /**
     * The VO parameter is named empty, but its properties are still read by bare name; a result of
     * 0 means no row was changed.
     */
    int updatePatientInfo(PatientInfoVO empty);

    List<PatientInfoVO> getPatientInfoList(
            @Param("credentialNumber") String credentialNumber,
            @Param("patientIdList") List<String> patientIdList,
            @Param("medicalCardNumberList") List<String> medicalCardNumberList,
            @Param("socialSecurityCardNumberList") List<String> socialSecurityCardNumberList);

    int insertMedicalRecord(ClinicMedicRecordVO clinicMedicRecordVO);

    /**
     * Same single-result rule as selectPatientInfo: null for no row, an exception for more than
     * one.
     */
    ClinicMedicRecordVO selectMedicalRecord(ClinicMedicRecordVO clinicMedicRecordVO);

    @Deprecated
    int updateMedicalRecord(ClinicMedicRecordVO clinicMedicRecordVO);

    /**
     * The dates are plain strings, so callers must supply them in a format the mapped SQL can
     * compare.
     */
    List<ClinicMedicRecordVO> getClinicMedicRecordList(
            @Param("patientIdList") List<String> patientIdList,
            @Param("medicalCardNumberList") List<String> medicalCardNumberList,
            @Param("clinicSequenceNumberList") List<String> clinicSequenceNumberList,
            @Param("startDate") String startDate,
            @Param("endDate") String endDate);

    /**
     * The list is reachable only as patientRegistrationInfoVOList, and the int is the total count
     * of rows the statement inserted.
     */
    @Deprecated
    int insertPatientRegisterationInfoList(@Param("patientRegistrationInfoVOList") List<PatientRegistrationInfoVO> patientRegistrationInfoVOList);

    int insertPatientRegisterationInfo(PatientRegistrationInfoVO patientRegistrationInfoVO);

    /**
     * Deprecated single-object lookup: null when nothing matches, TooManyResultsException when
     * several rows do.
     */
    @Deprecated
    PatientRegistrationInfoVO selectPatientRegisterationInfo(PatientRegistrationInfoVO patientRegistrationInfoVO);

    List<PatientRegistrationInfoVO> selectPatientRegisterationInfoByDate(
            @Param("startDate") String startDate,
            @Param("endDate") String endDate);

    List<PatientRegistrationInfoVO> selectPatientRegisterationInfoByMedicalCardNumber(@Param("medicalCardNumber") String medicalCardNumber);

    /**
     * Keyed by the fields set on the VO; the same null-or-exception rule applies to its single
     * result.
     */
    PatientRegistrationInfoVO selectPatientRegisterationInfoByVisitNumber(PatientRegistrationInfoVO patientRegistrationInfoVO);

    int updatePatientRegisterationInfoByVisitNumber(PatientRegistrationInfoVO patientRegistrationInfoVO);

    @Deprecated
    int updatePatientRegisterationInfo(PatientRegistrationInfoVO patientRegistrationInfoVO);

    /**
     * Returns void, so the caller gets no count of removed rows and learns of a failure only from
     * a thrown exception.
     */
    @Deprecated
    void deletePatientRegisterationInfoByDate(
            @Param("startDate") String startDate,
            @Param("endDate") String endDate);

    @Deprecated
    List<PatientRegistrationInfoVO> getPatientRegistrationInfoList(
            @Param("patientIdList") List<String> patientIdList,
            @Param("medicalCardNumberList") List<String> medicalCardNumberList,
            @Param("visitNumberList") List<String> visitNumberList,
            @Param("credentialNumber") String credentialNumber,
            @Param("startDate") String startDate,
            @Param("endDate") String endDate
    );

    int insertMedicationAdviceInfo(MedicationAdviceVO medicationAdviceVO);

    MedicationAdviceVO selectMedicationAdviceInfo(MedicationAdviceVO medicationAdviceVO);

    int updateMedicationAdviceInfo(MedicationAdviceVO medicationAdviceVO);

    List<MedicationAdviceVO> getMedicationAdviceList(
            @Param("patientIdList") List<String> patientIdList,
            @Param("medicalCardNumberList") List<String> medicalCardNumberList,
            @Param("credentialNumber") String credentialNumber,
            @Param("startDate") String startDate,
            @Param("endDate") String endDate);

    /**
     * The list is bound as medicineVOS, not under its Java parameter name.
     */
    int insertMedicineInfoList(@Param("medicineVOS") List<MedicineVO> medicineVOList);

    List<MedicineVO> getMedicineVOList(@Param("startDate") String startDate,
                                       @Param("endDate") String endDate);

    int insertMedicineInfo(@Param("medicineVO") MedicineVO medicineVO);

    /**
     * Single-object result looked up by drugId: null when absent, an exception when the id matches
     * two or more rows.
     */
    MedicineVO selectMedicineByDrugId(@Param("drugId") String drugId);

    int updateMedicineByDrugId(MedicineVO medicineVO);

    MedicalExaminationVO selectMedicalExaminationInfo(MedicalExaminationVO medicalExaminationVO);

    int updateMedicalExaminationInfo(MedicalExaminationVO medicalExaminationVO);

    /**
     * The VO is bound as medical, so fields need the medical. prefix, while the neighbouring
     * select and update read theirs by bare name.
     */
    int insertMedicalExaminationInfo(@Param("medical") MedicalExaminationVO medical);

    List<MedicalExaminationVO> getMedicalExaminationInfoList(
            @Param("patientIdList") List<String> patientIdList,
            @Param("medicalCardNumberList") List<String> medicalCardNumberList,
            @Param("credentialNumber") String credentialNumber,
            @Param("startDate") String startDate,
            @Param("endDate") String endDate
    );

    /**
     * The result is a primitive int, so if the query yields null MyBatis throws a BindingException
     * rather than returning 0.
     */
    int selectSDFYMedicalRep();

    /**
     * Takes no arguments and returns nothing, so callers cannot tell how many rows it removed.
     */
    void deleteAllMedicalRep();

    /**
     * The list is bound as repList; the int is the affected-row count.
     */
    int saveSDFYMedicalRep(@Param("repList") List<MedicineRepertoryVO> repList);

    List<MedicineRepertoryVO> getMedicalRepVOList(
            @Param("startDate") String startDate,
            @Param("endDate") String endDate);

    List<HisPersonnelVo> getHisPersonnelList();

    int saveBatchHisPersonnel(@Param("hisPersonnelVos") List<HisPersonnelVo> hisPersonnelVos);

    /**
     * Returns void, so an update that matches no row passes silently.
     */
    void updateHisPersonnnel(@Param("hisPersonnelVo") HisPersonnelVo hisPersonnelVo);

    int delBatchHisPersonnel(@Param("sourceIds") List<String> sourceIds);

    /**
     * The boolean is true when at least one row was affected and false when the count is zero.
     */
    boolean saveSDFYDrugDict(@Param("medicineVOS") List<MedicineVO> medicineVos);

    void updateSDFYDrugDict(@Param("vo") MedicineVO medicineVo);

    /**
     * As with the save, true means the statement changed at least one row.
     */
    boolean deleteSDFYDrugDict(@Param("drugCodeIds") List<String> drugCodeIds);

    boolean saveSDNoPharDict(@Param("vos") List<SDNonPharmaceuticalVO> nopharVos);

    void updateSDNoPharDict(@Param("vo") SDNonPharmaceuticalVO nopharVo);

    void deleteSDNoPharDict(@Param("itemCodes")List<String> itemCodes);

    List<SDNonPharmaceuticalVO> getNoPharList(@Param("startDate") String startDate, @Param("endDate")String endDate);

    /**
     * vos is the bound name for the list; true means one or more rows were written.
     */
    boolean savePayment(@Param("vos")List<OutpatientPaymentVO> vos);

    boolean updatePayment(@Param("vos")List<OutpatientPaymentVO> vos);

    /**
     * The single VO is bound as item, so its fields need the item. prefix.
     */
    boolean updatePaymentBySivfNo(@Param("item") OutpatientPaymentVO item);

    /**
     * Declared int, so a null query result raises a BindingException instead of becoming 0.
     */
    int selectPaymentByClinicCode(@Param("clinicCode")String clinicCode,@Param("itemCode") String itemCode);

    /**
     * The VO is bound as paymentVO, so its fields are reached with the paymentVO. prefix.
     */
    int selectPaymentBySivfNo(@Param("paymentVO")OutpatientPaymentVO item);

    /**
     * The Java names differ from the bound ones: visitNumber is reachable as clinicCode and idNo
     * as cardNo.
     */
    List<OutpatientPaymentVO> selectPaymentInfo(@Param("clinicCode")String visitNumber, @Param("cardNo")String idNo);

    List<OutpatientPaymentVO> selectPaymentInfoBySivfNo(@Param("sivfNo")List<String> sivfNo);

    List<MedicineRepertoryVO> getMedicalRepVOListByCode(@Param("drugCode") String drugCode);

    /**
     * Returns the affected-row count, so 0 tells the caller that no row was changed for that card
     * number.
     */
    int tryUpdateHisBasePatientId(
            @Param("medicalCardNumber") String medicalCardNumber,
            @Param("patientId") String patientId
    );

    List<PatientInfoVO> getPatientIdEmpty();

    /**
     * 根据就诊卡号获取 patientId
     */
    List<String> getPatientIdByMedicalCardNumber(@Param("medicalCardNumber") String medicalCardNumber);

    /**
     * The bound name is IdCard with a capital I, and MyBatis matches parameter names
     * case-sensitively.
     */
    List<String> getPatientIdByIdCard(@Param("IdCard") String IdCard);

    /**
     * The response object is bound as reportType, so its fields are read with the reportType.
     * prefix alongside itemCode.
     */
    void reportTypeItemByItemCode(@Param("itemCode") String itemCode, @Param("reportType") ReportTypeItemResponse reportTypeItemResponse);

    List<PatientInfoVO> selectPatientInfoList(@Param("medicalCardNumber") String medicalCardNumber);

    List<OutpatientPaymentVO> getCurrPaymentInfo(@Param("vos")  List<OutpatientPaymentVO> vos);

    List<String> getPatientInfo(@Param("patientId")String patientId);

    /**
     * IdCardNumbers is bound with a capital I, and the time window arrives as two strings.
     */
    List<MedicationAdviceVO> getMedicationAdviceByTimeFrame(@Param("patientIds")List<String> patientIds, @Param("medicalCardNumbers")List<String> medicalCardNumbers, @Param("IdCardNumbers")List<String> IdCardNumbers, @Param("startTime")String startTime, @Param("endTime")String endTime);

    List<MedicalExaminationVO> getMedicationExaminationByTimeFrame(@Param("patientIds")List<String> patientIds, @Param("medicalCardNumbers")List<String> medicalCardNumbers, @Param("IdCardNumbers")List<String> IdCardNumbers, @Param("startTime")String startTime, @Param("endTime")String endTime);

    /**
     * Declared Integer rather than int, so a null query result reaches the caller as null instead
     * of throwing.
     */
    Integer queryMedicationExaminationByRequestNo(@Param("requestNo")String requestNo);

    /**
     * Integer here wraps the affected-row count of the update.
     */
    Integer updateReportTimeByRequestNo(@Param("requestNo")String requestNo, @Param("reportTime")String reportTime);

    List<OutpatientPaymentVO> selectPaymentInfoByMedicalInfo(@Param("clinicCodes")List<String> clinicCodes, @Param("cardNos")List<String> cardNos);
}
