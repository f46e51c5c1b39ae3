-- Stand-in HIS database (the hospital's LIS/PACS views that the SDK's direct database link reads), loaded by .ci/db.sh
-- HIS 患者基本信息 (HIS_BASE)
CREATE TABLE IF NOT EXISTS his_patient (
  patient_id VARCHAR(64) NOT NULL PRIMARY KEY,
  patient_name VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  credential_type VARCHAR(16) NULL,
  credential_number VARCHAR(32) NULL,
  gender VARCHAR(16) NULL,
  birthday VARCHAR(32) NULL,
  phone VARCHAR(32) NULL,
  dwelling_address VARCHAR(255) NULL,
  KEY idx_credential_number (credential_number),
  KEY idx_medical_card_number (medical_card_number)
);
-- HIS 门诊病历 (HIS_MEDICAL_RECORD)
CREATE TABLE IF NOT EXISTS his_medical_record (
  clinic_sequence_number VARCHAR(64) NOT NULL PRIMARY KEY,
  patient_id VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  credential_number VARCHAR(32) NULL,
  visit_time DATETIME NULL,
  chief_complaint TEXT NULL,
  history_of_present_illness TEXT NULL,
  auxiliary_examination TEXT NULL,
  KEY idx_credential_number (credential_number)
);
-- HIS 挂号 (HIS_REGISTER)
CREATE TABLE IF NOT EXISTS his_register (
  visit_number VARCHAR(64) NOT NULL PRIMARY KEY,
  patient_id VARCHAR(64) NULL,
  patient_name VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  credential_number VARCHAR(32) NULL,
  department_name VARCHAR(64) NULL,
  doctor_name VARCHAR(64) NULL,
  appointment_time DATETIME NULL,
  KEY idx_credential_number (credential_number),
  KEY idx_appointment_time (appointment_time)
);
-- HIS 用药医嘱 (HIS_MEDICATION_ADVICE)
CREATE TABLE IF NOT EXISTS his_medication_advice (
  prescription_number VARCHAR(64) NOT NULL,
  drug_code VARCHAR(64) NOT NULL,
  visit_number VARCHAR(64) NULL,
  patient_id VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  credential_number VARCHAR(32) NULL,
  drug_name VARCHAR(128) NULL,
  dosage VARCHAR(32) NULL,
  frequency VARCHAR(32) NULL,
  order_time DATETIME NULL,
  PRIMARY KEY (prescription_number, drug_code),
  KEY idx_credential_number (credential_number)
);
-- HIS 检查医嘱 (HIS_MEDICAL_EXAMINATION)
CREATE TABLE IF NOT EXISTS his_medical_examination (
  prescription_number VARCHAR(64) NOT NULL,
  check_id VARCHAR(64) NOT NULL,
  visit_number VARCHAR(64) NULL,
  patient_id VARCHAR(64) NULL,
  patient_name VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  credential_number VARCHAR(32) NULL,
  check_name VARCHAR(128) NULL,
  execute_place VARCHAR(128) NULL,
  order_time DATETIME NULL,
  PRIMARY KEY (prescription_number, check_id),
  KEY idx_credential_number (credential_number)
);
-- 微生物报告 (MICROBE): 每行为报告头加一个培养/药敏结果
CREATE TABLE IF NOT EXISTS microbe_report_item (
  report_id VARCHAR(64) NOT NULL,
  report_title VARCHAR(128) NULL,
  report_time DATETIME NULL,
  patient_id VARCHAR(64) NULL,
  id_card_number VARCHAR(32) NULL,
  medical_card_number VARCHAR(64) NULL,
  item_seq VARCHAR(16) NOT NULL,
  item_code VARCHAR(64) NULL,
  item_name VARCHAR(128) NULL,
  item_value VARCHAR(255) NULL,
  PRIMARY KEY (report_id, item_seq)
);
-- HIS 药品字典 (MEDICINE), 按更新时间增量取
CREATE TABLE IF NOT EXISTS his_medicine (
  drug_coding VARCHAR(64) NOT NULL PRIMARY KEY,
  drug_id VARCHAR(64) NULL,
  drug_name VARCHAR(128) NULL,
  drug_specifications VARCHAR(128) NULL,
  dose_unit VARCHAR(16) NULL,
  update_time DATETIME NULL,
  KEY idx_update_time (update_time)
);
CREATE TABLE IF NOT EXISTS lis_report_item (
  report_id VARCHAR(64) NOT NULL,
  report_code VARCHAR(64) NULL,
  report_title VARCHAR(128) NULL,
  report_time DATETIME NULL,
  patient_id VARCHAR(64) NULL,
  patient_name VARCHAR(64) NULL,
  id_card_number VARCHAR(32) NULL,
  medical_card_number VARCHAR(64) NULL,
  sample_code VARCHAR(64) NULL,
  item_seq VARCHAR(16) NOT NULL,
  item_code VARCHAR(64) NULL,
  item_name VARCHAR(128) NULL,
  item_value VARCHAR(64) NULL,
  item_unit VARCHAR(32) NULL,
  reference_range VARCHAR(64) NULL,
  result_flag VARCHAR(8) NULL,
  PRIMARY KEY (report_id, item_seq)
);
CREATE TABLE IF NOT EXISTS pacs_report (
  report_id VARCHAR(64) NOT NULL PRIMARY KEY,
  report_code VARCHAR(64) NULL,
  report_title VARCHAR(128) NULL,
  report_time DATETIME NULL,
  image_url VARCHAR(1024) NULL, -- 影像地址, 多幅以逗号分隔
  patient_id VARCHAR(64) NULL,
  patient_name VARCHAR(64) NULL,
  id_card_number VARCHAR(32) NULL,
  medical_card_number VARCHAR(64) NULL,
  department VARCHAR(64) NULL
);
