/*
 * Checks the /v2 queries over locally cached HIS tables, and the v3 report queries, against rows
 * the tests insert themselves. Each test gets a fresh nanoTime suffix in id. Every helper builds
 * its keys from that suffix with fixed prefixes: P for the patient ID, MC for the medical card, ID
 * for the ID card, V for the visit. This way the HTTP queries find only the rows of the current
 * test. Most rows go through the unqualified JdbcTemplate. The transplant test writes to the
 * separate ccrmdb data source instead.
 */
package com.df.sic.task.third.ccrm.controller.v2;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.LocalDate;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import com.df.sic.task.third.ccrm.MockMvcTest;

/**
 * CCRM 查询本地缓存的 HIS 数据 (/v2) 与 v3 的检验检查报告查询, 数据均由测试写入
 */
@SpringBootTest
class HisControllerTest extends MockMvcTest {

    /**
     * Writes the HIS cache tables (patients, clinic records, lab reports, advices, follicle data)
     * that the /v2 and /v3 endpoints read.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Holds the REGINF and culture tables. Only the transplant test uses it, through its own
     * JdbcTemplate.
     */
    @Autowired
    @Qualifier("ccrmdbDataSource")
    private DataSource ccrmDataSource;

    /**
     * The per-test suffix shared by all insert helpers. Helpers read it rather than take it as a
     * parameter, so setUp must run before any of them.
     */
    private String id;

    @BeforeEach
    void setUp() {
        id = String.valueOf(System.nanoTime());
    }

    @Test
    void clinicEmrReturnsTheRecordsOfThePatientInTheTimeWindow() throws Exception {
        // Two visits for the same card on different days. The windowed query below must pick only
        // the first.
        insertClinicRecord("2026-03-01 09:00:00", "月经不规律");
        insertClinicRecord("2026-04-01 09:00:00", "复诊");

        // Begin and end fall on the same day, yet the morning visit of that day is returned. A
        // bare end date therefore still covers that day's times, while the later visit stays
        // outside.
        mockMvc.perform(get("/v2/clinic/emr").param("medicalCardNumber", "MC" + id)
                        .param("beginTime", "2026-03-01").param("endTime", "2026-03-01"))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].chiefComplaint").value("月经不规律"));
        // With no time window, every record of the card comes back.
        mockMvc.perform(get("/v2/clinic/emr").param("medicalCardNumber", "MC" + id))
                .andExpect(jsonPath("$.data", hasSize(2)));
        // An unknown card yields code 204, not code 200 with an empty list.
        mockMvc.perform(get("/v2/clinic/emr").param("medicalCardNumber", "NONE" + id))
                .andExpect(jsonPath("$.code").value(204));
    }

    @Test
    void registerInfoByIdCardNumber() throws Exception {
        // The ID card is stored in credential_number. The endpoint's idCardNumber parameter is
        // matched against it.
        jdbcTemplate.update("INSERT INTO patient_registration_info (visit_number, patient_id, patient_name, medical_card_number, credential_number,"
                + " department_name, appointment_time) VALUES (?, ?, '李四', ?, ?, '生殖科', '2026-03-02 08:30:00')", "V" + id, "P" + id, "MC" + id, "ID" + id);

        mockMvc.perform(get("/v2/register/info").param("idCardNumber", "ID" + id))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].visitNumber").value("V" + id))
                .andExpect(jsonPath("$.data[0].appointmentTime").value("2026-03-02 08:30:00"));
    }

    @Test
    void patientInfoNeedsAPatientIdentifier() throws Exception {
        insertPatient();

        mockMvc.perform(get("/v2/patient/info").param("medicalCardNumber", "MC" + id))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].patientName").value("王五"));
        // With no patient identifier at all, the endpoint answers 204 instead of listing patients.
        mockMvc.perform(get("/v2/patient/info"))
                .andExpect(jsonPath("$.code").value(204));
    }

    @Test
    void fertilityInfoByMedicalCardNumber() throws Exception {
        // retrieved_eggs and g are numeric columns and come back as JSON numbers, not strings.
        jdbcTemplate.update("INSERT INTO fertility_record (patient_id, medical_card_number, visit_time, type, male_name, retrieved_eggs, g, p)"
                + " VALUES (?, ?, '2026-03-05', 'IVF', '赵六', 12, 2, 1)", "P" + id, "MC" + id);

        mockMvc.perform(get("/v2/fertility/info").param("medicalCardNumber", "MC" + id))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].maleName").value("赵六"))
                .andExpect(jsonPath("$.data[0].retrievedEggs").value(12))
                .andExpect(jsonPath("$.data[0].g").value(2));
    }

    @Test
    void lisInfoHasLisAndMicrobeReportsAndPacsInfoThePacsReports() throws Exception {
        // Data types 1 and 3 (the blood and microbe reports) belong to /v2/lis/info and type 2 to
        // /v2/pacs/info. Results are attached to their report through inspection_report_id.
        insertReport("L" + id, "1", "血常规", "P" + id, "2026-03-10 10:00:00");
        insertResult("L" + id, "WBC", "5.1");
        insertResult("L" + id, "RBC", "4.2");
        insertReport("M" + id, "3", "白带培养", "P" + id, "2026-03-11 10:00:00");
        insertResult("M" + id, "GERM", "阴性");
        insertReport("X" + id, "2", "子宫附件B超", "P" + id, "2026-03-12 10:00:00");

        // The filter expression picks the blood report and checks that both of its result rows sit
        // in its reportResultList.
        mockMvc.perform(get("/v2/lis/info").param("patientId", "P" + id))
                .andExpect(jsonPath("$.data[*].inspectionReportId", containsInAnyOrder("L" + id, "M" + id)))
                .andExpect(jsonPath("$.data[?(@.inspectionReportId == 'L" + id + "')].reportResultList[*].testingItemCode",
                        containsInAnyOrder("WBC", "RBC")));
        mockMvc.perform(get("/v2/pacs/info").param("patientId", "P" + id))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].inspectionReportId").value("X" + id))
                .andExpect(jsonPath("$.data[0].dataType").value("2"))
                .andExpect(jsonPath("$.data[0].inspectionReportTime").value("2026-03-12 10:00:00"));
        // reportEndDate on the blood report's day keeps that report and drops the microbe report
        // of the next day.
        mockMvc.perform(get("/v2/lis/info").param("patientId", "P" + id).param("reportEndDate", "2026-03-10"))
                .andExpect(jsonPath("$.data[*].inspectionReportId", containsInAnyOrder("L" + id)));
    }

    @Test
    void medicationAdviceByPrescriptionNumber() throws Exception {
        // Both advices share patient, card and ID card, so only prescriptionNumber can tell them
        // apart in the query below.
        insertAdvice("RX1" + id, "D001", "2026-03-03 09:00:00");
        insertAdvice("RX2" + id, "D002", "2026-03-03 10:00:00");

        // The ID card alone would match both rows. Adding prescriptionNumber leaves the second one
        // only.
        mockMvc.perform(get("/v2/medicationAdvice/info").param("idCardNumber", "ID" + id).param("prescriptionNumber", "RX2" + id))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].drugCode").value("D002"))
                .andExpect(jsonPath("$.data[0].orderTime").value("2026-03-03 10:00:00"));
    }

    @Test
    void medicationExaminationByIdCardNumber() throws Exception {
        jdbcTemplate.update("INSERT INTO medical_examination (patient_id, medical_card_number, credential_number, visit_number, check_id, check_name,"
                + " order_time) VALUES (?, ?, ?, ?, 'C01', '阴道B超', '2026-03-04 11:00:00')", "P" + id, "MC" + id, "ID" + id, "V" + id);

        mockMvc.perform(get("/v2/medicationExamination/info").param("idCardNumber", "ID" + id))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].checkName").value("阴道B超"));
    }

    @Test
    void medicineInfoByInboundDate() throws Exception {
        // The medicine table has no patient key, so other rows may share the window. The test uses
        // hasItem and not(hasItem) instead of a size check.
        jdbcTemplate.update("INSERT INTO medicine (drug_id, drug_name, inbound_date) VALUES (?, '来曲唑片', '2099-05-01')", "IN" + id);
        jdbcTemplate.update("INSERT INTO medicine (drug_id, drug_name, inbound_date) VALUES (?, '戊酸雌二醇片', '2099-06-01')", "OUT" + id);

        // The window covers the first row's inbound day and ends before the second row's.
        mockMvc.perform(get("/v2/medicine/info").param("beginTime", "2099-05-01").param("endTime", "2099-05-31"))
                .andExpect(jsonPath("$.data[*].drugId", hasItem("IN" + id)))
                .andExpect(jsonPath("$.data[*].drugId", not(hasItem("OUT" + id))));
    }

    @Test
    void follicleDetectionInTheTimeWindow() throws Exception {
        // The second detection lies after the window's end day below, so only the first one is
        // returned.
        insertFollicle("2026-03-06 08:00:00", "8.5");
        insertFollicle("2026-03-09 08:00:00", "10.2");

        // The window starts several days before the first detection and ends between the two
        // detections.
        mockMvc.perform(get("/v2/getFollicleDetection").param("medicalCardNumber", "MC" + id)
                        .param("beginTime", "2026-03-01").param("endTime", "2026-03-08"))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].endometriumThickness").value("8.5"))
                .andExpect(jsonPath("$.data[0].detectionTime").value("2026-03-06 08:00:00"));
    }

    @Test
    void threeSixtyViewGathersThePatientsLocalData() throws Exception {
        insertPatient();
        insertClinicRecord("2026-03-01 09:00:00", "备孕");
        insertReport("L" + id, "1", "性激素六项", "P" + id, "2026-03-10 10:00:00");
        // insertReport leaves medical_card_number unset, so this update links the report to the
        // card that the 360 view is queried by.
        jdbcTemplate.update("UPDATE lis_report SET medical_card_number = ? WHERE inspection_report_id = ?", "MC" + id, "L" + id);
        insertResult("L" + id, "FSH", "6.2");
        insertAdvice("RX" + id, "D001", "2026-03-03 09:00:00");
        insertFollicle("2026-03-06 08:00:00", "8.5");

        // The 360 view gathers every list for one card. The PACS list is empty because only a type
        // 1 report exists, and the registration list is empty because no registration row was
        // inserted.
        mockMvc.perform(get("/v2/get360ViewByIdentify").param("medicalCardNumber", "MC" + id))
                .andExpect(jsonPath("$.data.patientInfoList[0].patientName").value("王五"))
                .andExpect(jsonPath("$.data.clinicMedicRecordList", hasSize(1)))
                .andExpect(jsonPath("$.data.lisReportList[0].reportResultList[0].testingItemCode").value("FSH"))
                .andExpect(jsonPath("$.data.pacsReportList", hasSize(0)))
                .andExpect(jsonPath("$.data.medicationAdviceList[0].drugCode").value("D001"))
                .andExpect(jsonPath("$.data.registrationInfoList", hasSize(0)))
                .andExpect(jsonPath("$.data.follicleDetectionList", hasSize(1)));
    }

    @Test
    void transplantCultureListOfTheDayByType() throws Exception {
        // A far-future day, offset by nanoTime modulo 30000 days, so the whole-day query is
        // unlikely to meet culture rows of other runs.
        String date = LocalDate.of(2100, 1, 1).plusDays(System.nanoTime() % 30000).toString();
        JdbcTemplate ccrm = new JdbcTemplate(ccrmDataSource);
        // REGINF links both partners' names and medical numbers to the registration code. The
        // culture rows reference that code.
        ccrm.update("INSERT INTO REGINF (REGCOD, WOMNAM, MANNAM, WOMNUM, MANNUM, MOBILE) VALUES (?, '孙女', '孙男', ?, ?, '13800000000')",
                "RG" + id, "F" + id, "M" + id);
        // A THWCUL row is reported with type 1 and an FRSCUL row with type 2, as the assertions
        // below show.
        ccrm.update("INSERT INTO THWCUL (ID, REGCOD, TUBNUM, GRPNAM, GRPORD, OPRDAT) VALUES (?, ?, ?, 'A组', '1', ?)",
                "TH" + id, "RG" + id, "T1" + id, date + " 09:00:00");
        ccrm.update("INSERT INTO FRSCUL (ID, REGCOD, TUBNUM, GRPNAM, GRPORD, OPRDAT) VALUES (?, ?, ?, 'B组', '2', ?)",
                "FR" + id, "RG" + id, "T2" + id, date + " 10:00:00");
        // This THWCUL row lies one day after the queried day and has no group, so it must not be
        // listed.
        ccrm.update("INSERT INTO THWCUL (ID, REGCOD, TUBNUM, OPRDAT) VALUES (?, ?, ?, DATE_ADD(?, INTERVAL 1 DAY))",
                "TN" + id, "RG" + id, "T3" + id, date + " 09:00:00");

        // Without a type, rows from both culture tables are merged. Woman name and female card
        // number are filled from the REGINF row.
        mockMvc.perform(get("/v2/get/theTransplant").param("date", date))
                .andExpect(jsonPath("$.data[*].tubeNumber", containsInAnyOrder("T1" + id, "T2" + id)))
                .andExpect(jsonPath("$.data[?(@.tubeNumber == 'T1" + id + "')].type").value("1"))
                .andExpect(jsonPath("$.data[?(@.tubeNumber == 'T1" + id + "')].womanName").value("孙女"))
                .andExpect(jsonPath("$.data[?(@.tubeNumber == 'T1" + id + "')].femaleMedicalCardNumber").value("F" + id))
                .andExpect(jsonPath("$.data[?(@.tubeNumber == 'T2" + id + "')].type").value("2"));
        // type 1 limits the list to the THWCUL row.
        mockMvc.perform(get("/v2/get/theTransplant").param("date", date).param("type", "1"))
                .andExpect(jsonPath("$.data[*].tubeNumber", containsInAnyOrder("T1" + id)));
    }

    @Test
    void v3LisAndPacsInfoFindTheReportsOfThePatientsWithTheIdCardNumber() throws Exception {
        // The v3 endpoints resolve the ID card through patients_basic_info to the patient ID and
        // medical card inserted here.
        insertPatient();
        insertReport("L" + id, "1", "血常规", "P" + id, "2026-03-10 10:00:00");
        insertResult("L" + id, "WBC", "5.1");
        // This report belongs to another patient ID but carries the patient's card number after
        // the update below. The v3 lab query still finds it, so the card is matched as well as the
        // patient ID.
        insertReport("M" + id, "3", "白带培养", "OTHER" + id, "2026-03-11 10:00:00");
        jdbcTemplate.update("UPDATE lis_report SET medical_card_number = ? WHERE inspection_report_id = ?", "MC" + id, "M" + id);
        insertReport("X" + id, "2", "子宫附件B超", "P" + id, "2026-03-12 10:00:00");

        // The type 2 report appears only in the PACS query. Each result row echoes the queried ID
        // card number.
        mockMvc.perform(get("/v3/get/lis/info").param("idCardNumber", "ID" + id))
                .andExpect(jsonPath("$.data[*].inspectionReportId", containsInAnyOrder("L" + id, "M" + id)))
                .andExpect(jsonPath("$.data[?(@.inspectionReportId == 'L" + id + "')].reportResultList[0].testingItemValue").value("5.1"))
                .andExpect(jsonPath("$.data[0].idCardNumber").value("ID" + id));
        // The window ends on the ultrasound report's day and still includes its time on that day.
        mockMvc.perform(get("/v3/get/pacs/info").param("idCardNumber", "ID" + id)
                        .param("beginTime", "2026-03-01").param("endTime", "2026-03-12"))
                .andExpect(jsonPath("$.data[*].inspectionReportId", containsInAnyOrder("X" + id)));
    }

    @Test
    void v3ReportInfoFindsThePatientsReportsByName() throws Exception {
        insertPatient();
        insertReport("L" + id, "1", "血常规(五分类)", "P" + id, "2026-03-10 10:00:00");
        insertResult("L" + id, "WBC", "5.1");
        insertReport("H" + id, "1", "性激素六项", "P" + id, "2026-03-10 11:00:00");
        // 同一证件号的第二个患者ID
        jdbcTemplate.update("INSERT INTO patients_basic_info (id, patient_id, patient_name, credential_number, create_time) VALUES (?, ?, '王五', ?, NOW())",
                "PQ" + id, "Q" + id, "ID" + id);
        // This report belongs to the second patient ID and should be found through the shared ID
        // card.
        insertReport("Q" + id, "1", "血常规", "Q" + id, "2026-03-09 10:00:00");

        // The single name in reportNameList matches both the plain title and the one with a
        // parenthesised suffix, but not the hormone panel. Names therefore match by more than
        // equality. Both patient IDs sharing the ID card contribute a report.
        mockMvc.perform(post("/v3/get/report/info").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"idCardNumber\":\"ID" + id + "\",\"beginTime\":\"2026-03-01\",\"endTime\":\"2026-03-10\","
                                + "\"reportNameList\":[\"血常规\"]}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data[*].inspectionReportId", containsInAnyOrder("L" + id, "Q" + id)))
                .andExpect(jsonPath("$.data[?(@.inspectionReportId == 'L" + id + "')].reportResultList[0].testingItemCode").value("WBC"));
    }

    /**
     * One patient row tying the patient ID, medical card and ID card of this test together. The v3
     * lookups and the 360 view depend on it.
     */
    private void insertPatient() {
        jdbcTemplate.update("INSERT INTO patients_basic_info (id, patient_id, patient_name, medical_card_number, credential_number, create_time)"
                + " VALUES (?, ?, '王五', ?, ?, NOW())", "PB" + id, "P" + id, "MC" + id, "ID" + id);
    }

    /**
     * Fills patient, card and ID card from id, so callers choose only the visit time and
     * complaint.
     */
    private void insertClinicRecord(String visitTime, String chiefComplaint) {
        jdbcTemplate.update("INSERT INTO clinic_medic_record (patient_id, medical_card_number, credential_number, visit_time, chief_complaint)"
                + " VALUES (?, ?, ?, ?, ?)", "P" + id, "MC" + id, "ID" + id, visitTime, chiefComplaint);
    }

    /**
     * Takes the patient ID explicitly, so a test can file a report under another patient. The card
     * number stays empty unless updated afterwards.
     */
    private void insertReport(String reportId, String dataType, String title, String patientId, String reportTime) {
        jdbcTemplate.update("INSERT INTO lis_report (inspection_report_id, data_type, patient_id, inspection_report_title, inspection_report_time)"
                + " VALUES (?, ?, ?, ?, ?)", reportId, dataType, patientId, title, reportTime);
    }

    /**
     * Result rows join their report only through inspection_report_id.
     */
    private void insertResult(String reportId, String itemCode, String value) {
        jdbcTemplate.update("INSERT INTO lis_report_result (inspection_report_id, testing_item_code, testing_item_value) VALUES (?, ?, ?)",
                reportId, itemCode, value);
    }

    /**
     * Every advice of a test shares patient, card, ID card and visit. Only the prescription
     * number, drug and time vary.
     */
    private void insertAdvice(String prescriptionNumber, String drugCode, String orderTime) {
        jdbcTemplate.update("INSERT INTO medication_advice (patient_id, medical_card_number, credential_number, visit_number, prescription_number,"
                + " drug_code, order_time) VALUES (?, ?, ?, ?, ?, ?, ?)", "P" + id, "MC" + id, "ID" + id, "V" + id, prescriptionNumber, drugCode, orderTime);
    }

    /**
     * Detections are keyed by medical card only, with no patient ID.
     */
    private void insertFollicle(String detectionTime, String thickness) {
        jdbcTemplate.update("INSERT INTO follicle_detection (medical_card_number, detection_time, endometrium_thickness) VALUES (?, ?, ?)",
                "MC" + id, detectionTime, thickness);
    }
}
