/*
 * Checks that HIS records saved through HisService can be read back from the /v3/get endpoints,
 * and that saving the same key again updates the stored row instead of adding a new one. Every id
 * in a test carries the suffix n, so rows left by earlier runs or other tests in the shared
 * database cannot match what is asserted. Data goes in directly through hisService. It is read
 * back either through mockMvc against the controllers or through jdbcTemplate SQL on the tables.
 * The private builders at the end fill only the fields the tests check, and they all share one
 * idCard so the id-card lookups find them.
 */
package com.df.sic.task.third.ccrm.controller.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.validation.BindException;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.MockMvcTest;
import com.df.sic.task.third.ccrm.controller.hosp.req.PrescriptionRequest;
import com.df.sic.task.third.ccrm.service.his.HisService;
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

/**
 * /v3/get 下已入库 HIS 数据的查询, 以及数据处理器保存 HIS 数据所依赖的规则 (同一患者/就诊/医嘱再次保存为更新)
 */
@SpringBootTest
class GetControllerHisTest extends MockMvcTest {

    /**
     * Writes the rows that the controller endpoints and the SQL checks then read back.
     */
    @Autowired
    private HisService hisService;

    /**
     * Reads single columns straight from the tables to check stored values the endpoints do not
     * return.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * JUnit Jupiter creates a new instance for each test method by default, so each test gets its
     * own suffix and its own idCard.
     */
    private final String n = String.valueOf(System.nanoTime());
    private final String idCard = "ID" + n;
    /**
     * LocalDate.toString gives the yyyy-MM-dd form. Tests pass it as both beginTime and endTime,
     * so rows saved during the test fall inside the range.
     */
    private final String today = LocalDate.now().toString();

    /**
     * Saves one patient, then expects 401 both with no token and with a made-up token. It then
     * logs in and reads data.token from the login JSON. With that token the lookup returns exactly
     * one patient, because no other row has this idCard.
     */
    @Test
    void hisBaseNeedsAValidSsoTokenAndReturnsThePatientsOfTheIdCard() throws Exception {
        hisService.savePatientBaseInfo(patient("P" + n, "13800000000"));
        mockMvc.perform(get("/v3/get/his/base").param("idCardNumber", idCard)).andExpect(status().isUnauthorized());
        mockMvc.perform(get("/v3/get/his/base").param("idCardNumber", idCard).header("token", "forged" + n))
                .andExpect(status().isUnauthorized());

        String login = mockMvc.perform(post("/v3/sso/system/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"userName\":\"doctor\",\"password\":\"secret\"}"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        String token = JSON.parseObject(login).getJSONObject("data").getString("token");
        mockMvc.perform(get("/v3/get/his/base").param("idCardNumber", idCard).header("token", token))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].patientId").value("P" + n));
    }

    /**
     * Each endpoint gets only beginTime. Binding fails with 400, and the resolved exception is a
     * BindException whose idCardNumber field error carries the validation message. The path is
     * passed as the assertion message, so a failure names the endpoint.
     */
    @Test
    void validatedEndpointsAnswer400WithoutTheIdCardNumber() throws Exception {
        for (String path : Arrays.asList("/v3/get/his/medicalRecord", "/v3/get/his/medication",
                "/v3/get/his/medicalExamination")) {
            MvcResult result = mockMvc.perform(get(path).param("beginTime", today)).andExpect(status().isBadRequest()).andReturn();
            BindException e = (BindException) result.getResolvedException();
            assertEquals("证件号不能为空", e.getFieldError("idCardNumber").getDefaultMessage(), path);
        }
    }

    /**
     * Two records are saved for the same patient, one on the endTime day and one far outside the
     * range. Only V1 comes back. This shows the lookup goes from idCard to the patient, then to
     * the patient's records, and keeps the end day inclusive.
     */
    @Test
    void medicalRecordsAreFoundThroughThePatientOfTheIdCardWithinTheDays() throws Exception {
        hisService.savePatientBaseInfo(patient("P" + n, null));
        hisService.savePatientMedicalRecord(record("V1" + n, "2026-03-02", "头痛"));
        hisService.savePatientMedicalRecord(record("V2" + n, "2025-01-01", "发热"));

        mockMvc.perform(get("/v3/get/his/medicalRecord").param("idCardNumber", idCard)
                        .param("beginTime", "2026-03-01").param("endTime", "2026-03-02"))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].clinicSequenceNumber").value("V1" + n))
                .andExpect(jsonPath("$.data[0].chiefComplaint").value("头痛"));
    }

    /**
     * The day-only query has no idCardNumber and may return other registrations of that day. So it
     * only checks that R+n is among them, not the length.
     */
    @Test
    void registrationsAreFoundByIdCardOrByDayAlone() throws Exception {
        // The registration carries idCard directly rather than a patient id.
        hisService.savePatientRegisterationInfoByVisitNumber(registration("R" + n, "张医生"));

        mockMvc.perform(get("/v3/get/his/register").param("idCardNumber", idCard))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].visitNumber").value("R" + n))
                .andExpect(jsonPath("$.data[0].appointmentTime").value("2026-03-01 09:30:00"));
        // beginTime and endTime are the same day as the appointment, so a one-day range must
        // include it.
        mockMvc.perform(get("/v3/get/his/register").param("beginTime", "2026-03-01").param("endTime", "2026-03-01"))
                .andExpect(jsonPath("$.data[?(@.visitNumber == 'R" + n + "')]").exists());
    }

    /**
     * orderTime falls on the single day given as both bounds. It comes back in the same
     * "yyyy-MM-dd HH:mm:ss" form it was saved in.
     */
    @Test
    void medicationAdviceOfTheIdCardIsFoundWithinTheDays() throws Exception {
        hisService.saveMedicationAdviceInfo(advice("1片"));

        mockMvc.perform(get("/v3/get/his/medication").param("idCardNumber", idCard)
                        .param("beginTime", "2026-03-01").param("endTime", "2026-03-01"))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].drugCode").value("D" + n))
                .andExpect(jsonPath("$.data[0].orderTime").value("2026-03-01 10:00:00"));
    }

    @Test
    void medicalExaminationOfTheIdCardIsFound() throws Exception {
        hisService.saveMedicalExaminationInfo(examination("B超"));

        mockMvc.perform(get("/v3/get/his/medicalExamination").param("idCardNumber", idCard))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].checkId").value("C" + n))
                .andExpect(jsonPath("$.data[0].checkName").value("B超"));
    }

    /**
     * Other medicines saved today may also be listed, so the JSONPath filter picks this drugId out
     * and checks only its name.
     */
    @Test
    void medicinesUpdatedTodayAreListed() throws Exception {
        MedicineVO medicine = new MedicineVO();
        medicine.setDrugId("M" + n);
        medicine.setDrugName("叶酸片");
        hisService.saveMedicineInfoList(Collections.singletonList(medicine));

        mockMvc.perform(get("/v3/get/medicine").param("beginTime", today).param("endTime", today))
                .andExpect(jsonPath("$.data[?(@.drugId == 'M" + n + "')].drugName").value("叶酸片"));
    }

    /**
     * Only checks that the drug code is present in today's range, not its quantity.
     */
    @Test
    void medicineRepertoryIsListed() throws Exception {
        hisService.saveMedicalRep(Collections.singletonList(repertory("S" + n)));

        mockMvc.perform(get("/v3/get/medicalRep").param("beginTime", today).param("endTime", today))
                .andExpect(jsonPath("$.data[?(@.drugCode == 'S" + n + "')]").exists());
    }

    /**
     * The personnel list takes no parameters, so the filter on sourceId finds this test's row
     * among all others.
     */
    @Test
    void hisPersonnelIsListed() throws Exception {
        hisService.saveBatchHisPersonnel(Collections.singletonList(personnel("王医生")));

        mockMvc.perform(get("/v3/get/hisPersonnel"))
                .andExpect(jsonPath("$.data[?(@.sourceId == 'U" + n + "')].name").value("王医生"));
    }

    @Test
    void nonPharmaceuticalItemsUpdatedTodayAreListed() throws Exception {
        hisService.saveSDNoPharDict(Collections.singletonList(nonPharmaceutical("取卵术")));

        mockMvc.perform(get("/v3/get/noPharList").param("beginTime", today).param("endTime", today))
                .andExpect(jsonPath("$.data[?(@.itemCode == 'I" + n + "')].itemName").value("取卵术"));
    }

    /**
     * Each pair saves the same key twice with one field changed. queryForObject throws when the
     * query returns more than one row, so each single-value assertion also proves no duplicate row
     * was added. The medical record is saved twice unchanged and counted directly instead.
     */
    @Test
    void savingThePatientVisitOrdersAgainUpdatesThem() {
        hisService.savePatientBaseInfo(patient("P" + n, "13800000000"));
        hisService.savePatientBaseInfo(patient("P" + n, "13900000000"));
        assertEquals("13900000000", jdbcTemplate.queryForObject("SELECT phone FROM patients_basic_info WHERE patient_id = ?", String.class, "P" + n));

        hisService.savePatientRegisterationInfoByVisitNumber(registration("R" + n, "张医生"));
        hisService.savePatientRegisterationInfoByVisitNumber(registration("R" + n, "李医生"));
        assertEquals("李医生", jdbcTemplate.queryForObject("SELECT doctor_name FROM patient_registration_info WHERE visit_number = ?", String.class, "R" + n));

        hisService.saveMedicationAdviceInfo(advice("1片"));
        hisService.saveMedicationAdviceInfo(advice("2片"));
        assertEquals("2片", jdbcTemplate.queryForObject("SELECT dosage FROM medication_advice WHERE drug_code = ?", String.class, "D" + n));

        hisService.saveMedicalExaminationInfo(examination("B超"));
        hisService.saveMedicalExaminationInfo(examination("阴道B超"));
        assertEquals("阴道B超", jdbcTemplate.queryForObject("SELECT check_name FROM medical_examination WHERE check_id = ?", String.class, "C" + n));

        hisService.savePatientMedicalRecord(record("V" + n, "2026-03-02", "头痛"));
        hisService.savePatientMedicalRecord(record("V" + n, "2026-03-02", "头痛"));
        assertEquals(1, count("clinic_medic_record WHERE clinic_sequence_number = ?", "V" + n));
    }

    /**
     * The three dictionaries are keyed by drugCoding, itemCode and sourceId. The medicine case
     * reuses one object and only changes its name between the two saves.
     */
    @Test
    void dictionariesSavedAgainAreUpdated() {
        MedicineVO drug = new MedicineVO();
        drug.setDrugCoding("X" + n);
        drug.setDrugName("旧名");
        hisService.saveSDFYDict(Collections.singletonList(drug));
        drug.setDrugName("新名");
        hisService.saveSDFYDict(Collections.singletonList(drug));
        assertEquals("新名", jdbcTemplate.queryForObject("SELECT drug_name FROM medicine WHERE drug_coding = ?", String.class, "X" + n));

        hisService.saveSDNoPharDict(Collections.singletonList(nonPharmaceutical("取卵术")));
        hisService.saveSDNoPharDict(Collections.singletonList(nonPharmaceutical("经阴道取卵术")));
        assertEquals("经阴道取卵术", jdbcTemplate.queryForObject("SELECT item_name FROM non_pharmaceutical WHERE item_code = ?", String.class, "I" + n));

        hisService.saveBatchHisPersonnel(Collections.singletonList(personnel("王医生")));
        hisService.saveBatchHisPersonnel(Collections.singletonList(personnel("王主任")));
        assertEquals("王主任", jdbcTemplate.queryForObject("SELECT name FROM his_personnel WHERE source_id = ?", String.class, "U" + n));
    }

    /**
     * After saving a list holding only B, the earlier code A no longer exists, while B has one
     * row. So each save replaces the whole repertory rather than merging into it.
     */
    @Test
    void medicineRepertoryIsReplacedAsAWhole() {
        hisService.saveMedicalRep(Collections.singletonList(repertory("A" + n)));
        hisService.saveMedicalRep(Collections.singletonList(repertory("B" + n)));

        assertTrue(hisService.getMedicalRepListByCode("A" + n).isEmpty());
        assertEquals(1, hisService.getMedicalRepListByCode("B" + n).size());
    }

    /**
     * The first save stores I1 with type "0". The second sends I1 with type "1" plus a new I2. The
     * result is two rows for the visit with I1 now "1", so rows are matched on clinic code plus
     * item code.
     */
    @Test
    void savePaymentUpdatesTheItemOfTheVisitAndAddsNewItems() {
        hisService.savePayment(Collections.singletonList(payment("I1", "0")));
        hisService.savePayment(Arrays.asList(payment("I1", "1"), payment("I2", "0")));

        assertEquals(2, count("outpatient_payment WHERE clinic_code = ?", "V" + n));
        assertEquals("1", jdbcTemplate.queryForObject("SELECT item_type_code FROM outpatient_payment WHERE clinic_code = ? AND item_code = 'I1'",
                String.class, "V" + n));
    }

    /**
     * Both syncs use the same SIVF number, sub-number and HIS prescription number. The single-row
     * read returns the later status, so the second sync updated the first row.
     */
    @Test
    void sivfPaymentStatusIsAddedThenUpdated() {
        hisService.syncPaymentStatus(sivfStatus("未缴费"));
        hisService.syncPaymentStatus(sivfStatus("已缴费"));

        assertEquals("已缴费", jdbcTemplate.queryForObject("SELECT payment_status FROM outpatient_payment WHERE sivf_no = ?", String.class, "SIVF" + n));
    }

    /**
     * The patient is saved with only a card number. The update succeeds for that card, returns
     * false for an unknown card, and leaves the given patient id on the known card's row.
     */
    @Test
    void patientIdIsFilledInOnlyForAKnownMedicalCard() {
        PatientInfoVO patient = new PatientInfoVO();
        patient.setMedicalCardNumber("K" + n);
        patient.setPatientName("李四");
        hisService.saveH100075PatientBaseInfo(patient);

        assertTrue(hisService.tryUpdateHisBasePatientId("K" + n, "P" + n));
        assertFalse(hisService.tryUpdateHisBasePatientId("none" + n, "P" + n));
        assertEquals("P" + n, jdbcTemplate.queryForObject("SELECT patient_id FROM patients_basic_info WHERE medical_card_number = ?", String.class, "K" + n));
    }

    /**
     * Appends fromWhere after "SELECT COUNT(*) FROM". Callers pass a table name with a WHERE
     * clause holding exactly one placeholder, which is bound to arg.
     */
    private int count(String fromWhere, Object arg) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + fromWhere, Integer.class, arg);
    }

    /**
     * phone may be null; the medical-record test saves a patient without one.
     */
    private PatientInfoVO patient(String patientId, String phone) {
        PatientInfoVO vo = new PatientInfoVO();
        vo.setPatientId(patientId);
        vo.setCredentialNumber(idCard);
        vo.setPatientName("张三");
        vo.setPhone(phone);
        return vo;
    }

    /**
     * Always links to patient "P"+n, whose idCard the record lookup goes through.
     */
    private ClinicMedicRecordVO record(String clinicSequenceNumber, String visitTime, String chiefComplaint) {
        ClinicMedicRecordVO vo = new ClinicMedicRecordVO();
        vo.setPatientId("P" + n);
        vo.setClinicSequenceNumber(clinicSequenceNumber);
        vo.setVisitTime(visitTime);
        vo.setChiefComplaint(chiefComplaint);
        return vo;
    }

    /**
     * The fixed appointment time is the exact string the register test expects back, and its day
     * is the one the day-only query uses.
     */
    private PatientRegistrationInfoVO registration(String visitNumber, String doctorName) {
        PatientRegistrationInfoVO vo = new PatientRegistrationInfoVO();
        vo.setVisitNumber(visitNumber);
        vo.setCredentialNumber(idCard);
        vo.setDoctorName(doctorName);
        vo.setAppointmentTime("2026-03-01 09:30:00");
        return vo;
    }

    /**
     * Visit, prescription and drug codes are fixed per test, so repeated calls target the same
     * advice row; only the dosage differs.
     */
    private MedicationAdviceVO advice(String dosage) {
        MedicationAdviceVO vo = new MedicationAdviceVO();
        vo.setCredentialNumber(idCard);
        vo.setVisitNumber("V" + n);
        vo.setPrescriptionNumber("RX" + n);
        vo.setDrugCode("D" + n);
        vo.setDosage(dosage);
        vo.setOrderTime("2026-03-01 10:00:00");
        return vo;
    }

    /**
     * As with advice, only checkName varies, so two calls with different names must update one
     * row.
     */
    private MedicalExaminationVO examination(String checkName) {
        MedicalExaminationVO vo = new MedicalExaminationVO();
        vo.setCredentialNumber(idCard);
        vo.setVisitNumber("V" + n);
        vo.setPrescriptionNumber("RX" + n);
        vo.setCheckId("C" + n);
        vo.setCheckName(checkName);
        return vo;
    }

    private MedicineRepertoryVO repertory(String drugCode) {
        MedicineRepertoryVO vo = new MedicineRepertoryVO();
        vo.setDrugCode(drugCode);
        vo.setQuantity("10");
        return vo;
    }

    /**
     * sourceId is fixed per test, so a second call with another name updates the same person.
     */
    private HisPersonnelVo personnel(String name) {
        HisPersonnelVo vo = new HisPersonnelVo();
        vo.setSourceId("U" + n);
        vo.setName(name);
        vo.setDeptName("生殖医学中心");
        return vo;
    }

    private SDNonPharmaceuticalVO nonPharmaceutical(String itemName) {
        SDNonPharmaceuticalVO vo = new SDNonPharmaceuticalVO();
        vo.setItemCode("I" + n);
        vo.setItemName(itemName);
        return vo;
    }

    /**
     * The clinic code is shared by every item in a test; item code and type code vary per call.
     */
    private OutpatientPaymentVO payment(String itemCode, String itemTypeCode) {
        OutpatientPaymentVO vo = new OutpatientPaymentVO();
        vo.setClinicCode("V" + n);
        vo.setItemCode(itemCode);
        vo.setItemTypeCode(itemTypeCode);
        return vo;
    }

    /**
     * Wraps a single project entry whose SIVF number, sub-number and HIS prescription number are
     * fixed per test. Only the status name changes between calls.
     */
    private PrescriptionRequest sivfStatus(String statusName) {
        PrescriptionRequest.ProjectInfo info = new PrescriptionRequest.ProjectInfo();
        info.setSivfPrescriptionNo("SIVF" + n);
        info.setSivfPresSubNo("1");
        info.setHisPrescriptionNo("RX" + n);
        info.setStatusName(statusName);
        PrescriptionRequest request = new PrescriptionRequest();
        request.setProjectInfo(Collections.singletonList(info));
        return request;
    }
}
