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
-- 医院短信网关库表 (直连数据库发短信的医院: H1000132 sms_outbox, H1000163 smsinfo, H1000157 bssa.dx_list_ll); 手机号或内容为空的短信被拒收
CREATE TABLE IF NOT EXISTS sms_outbox (
  SISMSID VARCHAR(64) NOT NULL PRIMARY KEY,
  EXTCODE VARCHAR(32) NULL,
  DESTADDR VARCHAR(32) NOT NULL CHECK (DESTADDR <> ''),
  MESSAGECONTENT VARCHAR(2000) NOT NULL CHECK (MESSAGECONTENT <> ''),
  REQDELIVERYREPORT INT NULL,
  MSGFMT INT NULL,
  SENDMETHOD VARCHAR(8) NULL,
  APPLICATIONID VARCHAR(64) NULL,
  REQUESTTIME DATETIME NULL
);
CREATE TABLE IF NOT EXISTS smsinfo (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  smsMobile VARCHAR(32) NOT NULL CHECK (smsMobile <> ''),
  smsContent VARCHAR(2000) NOT NULL CHECK (smsContent <> ''),
  smsType VARCHAR(16) NULL,
  smsAcceptTime DATETIME NULL
);
CREATE DATABASE IF NOT EXISTS bssa;
CREATE TABLE IF NOT EXISTS bssa.dx_list_ll (
  jlxh BIGINT NOT NULL PRIMARY KEY,
  xtbz VARCHAR(8) NULL, brid VARCHAR(32) NULL, brxm VARCHAR(64) NULL, fssj DATETIME NULL,
  sjhm VARCHAR(32) NOT NULL CHECK (sjhm <> ''),
  dxnr VARCHAR(2000) NOT NULL CHECK (dxnr <> ''),
  fsbz INT NULL, bzxx VARCHAR(255) NULL, czgh VARCHAR(32) NULL, czsj DATETIME NULL, zfgh VARCHAR(32) NULL, zfsj DATETIME NULL,
  zfbz INT NULL, clbz VARCHAR(8) NULL, fkdm VARCHAR(32) NULL
);
-- 记录序号取当前最大值加1: 已有一条发送过的记录
INSERT IGNORE INTO bssa.dx_list_ll (jlxh, xtbz, fssj, sjhm, dxnr, fsbz, zfbz) VALUES (1, '12', NOW(), '13800000000', '已发送', 1, 0);
-- 检查检验指引单 (recipe_seq 为空) 与用药指引单 (按处方收费序列号)
CREATE TABLE IF NOT EXISTS guide_note (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  clinic_code VARCHAR(64) NOT NULL,
  doct_code VARCHAR(64) NOT NULL,
  recipe_seq VARCHAR(64) NULL,
  item_name VARCHAR(128) NULL,
  execute_dept VARCHAR(64) NULL,
  location VARCHAR(128) NULL,
  notice VARCHAR(255) NULL,
  KEY idx_clinic_doct (clinic_code, doct_code)
);
-- 诊断 (DIAGNOSIS 写入, DIAGNOSIS_GET 读出): status I 有效, D 作废
CREATE TABLE IF NOT EXISTS diagnosis (
  clinic_code VARCHAR(64) NOT NULL,
  icd_code VARCHAR(64) NOT NULL,
  icd_name VARCHAR(128) NULL,
  status VARCHAR(8) NULL,
  id_card_number VARCHAR(32) NULL,
  patient_id VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (clinic_code, icd_code),
  KEY idx_id_card_number (id_card_number)
);
-- 药房药品库存
CREATE TABLE IF NOT EXISTS drug_stock (
  drug_code VARCHAR(64) NOT NULL,
  dept_code VARCHAR(32) NOT NULL,
  drug_name VARCHAR(128) NULL,
  drug_spec VARCHAR(128) NULL,
  quantity DECIMAL(12, 2) NULL,
  unit VARCHAR(16) NULL,
  PRIMARY KEY (drug_code, dept_code)
);
-- 云药房药品字典与库存
CREATE TABLE IF NOT EXISTS cloud_drug (
  drug_local_code VARCHAR(64) NOT NULL PRIMARY KEY,
  drug_name VARCHAR(128) NULL,
  drug_spec VARCHAR(128) NULL,
  manufacturer VARCHAR(128) NULL,
  unit VARCHAR(16) NULL,
  price DECIMAL(12, 2) NULL
);
CREATE TABLE IF NOT EXISTS cloud_drug_stock (
  drug_local_code VARCHAR(64) NOT NULL PRIMARY KEY,
  quantity DECIMAL(12, 2) NULL
);
-- 门诊收费明细
CREATE TABLE IF NOT EXISTS outpatient_fee (
  recipe_seq VARCHAR(64) NOT NULL,
  item_code VARCHAR(64) NOT NULL,
  clinic_code VARCHAR(64) NULL,
  card_no VARCHAR(64) NULL,
  id_card_number VARCHAR(32) NULL,
  item_name VARCHAR(128) NULL,
  item_type_code VARCHAR(16) NULL,
  pay_flag VARCHAR(16) NULL,
  PRIMARY KEY (recipe_seq, item_code)
);
-- 药品说明书
CREATE TABLE IF NOT EXISTS drug_instruction (
  his_code VARCHAR(64) NOT NULL,
  provider_id VARCHAR(64) NOT NULL,
  drug_name VARCHAR(128) NULL,
  content TEXT NULL,
  PRIMARY KEY (his_code, provider_id)
);
-- 超声报告
CREATE TABLE IF NOT EXISTS ultrasound_report (
  report_id VARCHAR(64) NOT NULL PRIMARY KEY,
  medical_card_number VARCHAR(64) NULL,
  patient_name VARCHAR(64) NULL,
  exam_name VARCHAR(128) NULL,
  conclusion VARCHAR(512) NULL,
  report_time DATETIME NULL,
  KEY idx_report_time (report_time)
);
-- 报告类型项目
CREATE TABLE IF NOT EXISTS report_type_item (
  item_code VARCHAR(64) NOT NULL PRIMARY KEY,
  report_type VARCHAR(64) NULL
);
-- 用药医嘱 (门诊处方明细)
CREATE TABLE IF NOT EXISTS drug_order (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  medical_card_number VARCHAR(64) NULL,
  visit_number VARCHAR(64) NULL,
  prescription_number VARCHAR(64) NULL,
  drug_code VARCHAR(64) NULL,
  drug_name VARCHAR(128) NULL,
  drug_spec VARCHAR(128) NULL,
  dosage VARCHAR(32) NULL,
  frequency VARCHAR(32) NULL,
  order_time DATETIME NULL,
  KEY idx_medical_card_number (medical_card_number)
);
-- 患者的支付账户
CREATE TABLE IF NOT EXISTS pay_account (
  id_card_number VARCHAR(32) NOT NULL,
  pay_code VARCHAR(32) NOT NULL,
  card_no VARCHAR(64) NULL,
  pay_name VARCHAR(64) NULL,
  balance DECIMAL(12, 2) NULL,
  PRIMARY KEY (id_card_number, pay_code)
);
-- 100001 的患者 (卡号 + 卡类型)
CREATE TABLE IF NOT EXISTS h1_patient (
  card_no VARCHAR(64) NOT NULL,
  card_type VARCHAR(16) NOT NULL,
  patient_id VARCHAR(64) NULL,
  patient_name VARCHAR(64) NULL,
  gender_code VARCHAR(8) NULL,
  birthday VARCHAR(32) NULL,
  phone VARCHAR(32) NULL,
  id_card_number VARCHAR(32) NULL,
  PRIMARY KEY (card_no, card_type)
);
