-- 患者每类报告的最后报告时间; 请求只带证件号时唯一标识为空 (查询按 <=> 比较)
CREATE TABLE IF NOT EXISTS associated_time (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  unique_identifier VARCHAR(64) NULL,
  credential_number VARCHAR(64) NULL,
  datatype VARCHAR(32) NOT NULL,
  report_time DATETIME NULL,
  app_time DATETIME NULL,
  update_time DATETIME NULL,
  KEY idx_associated_time (datatype, credential_number, unique_identifier)
);
CREATE TABLE IF NOT EXISTS data_receive (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  type VARCHAR(64) NULL,
  hospital_code VARCHAR(32) NULL,
  response_content LONGTEXT NULL,
  message_id VARCHAR(128) NULL,
  status INT NOT NULL DEFAULT 0,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  KEY idx_type_status (type, status, create_time)
);
-- 患者基本信息 (PatientInfoVO)
CREATE TABLE IF NOT EXISTS patients_basic_info (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  patient_id VARCHAR(64) NULL,
  patient_name VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  credential_type VARCHAR(16) NULL,
  credential_number VARCHAR(64) NULL,
  gender VARCHAR(16) NULL,
  gender_code VARCHAR(8) NULL,
  birthday VARCHAR(32) NULL,
  phone VARCHAR(32) NULL,
  ethnic_group VARCHAR(32) NULL,
  birthplace VARCHAR(128) NULL,
  dwelling_address VARCHAR(255) NULL,
  clinic_number VARCHAR(64) NULL,
  clinic_sequence_number VARCHAR(64) NULL,
  admission_number VARCHAR(64) NULL,
  visit_number VARCHAR(64) NULL,
  social_security_card_number VARCHAR(64) NULL,
  patient_document_number VARCHAR(64) NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  KEY idx_patient_id (patient_id),
  KEY idx_credential_number (credential_number),
  KEY idx_medical_card_number (medical_card_number)
);
-- 患者地址 (Address)
CREATE TABLE IF NOT EXISTS patient_address (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  patient_id VARCHAR(64) NULL,
  address_type VARCHAR(16) NULL,
  address VARCHAR(255) NULL,
  KEY idx_patient_id (patient_id)
);
-- 门诊病历 (ClinicMedicRecordVO)
CREATE TABLE IF NOT EXISTS clinic_medic_record (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  patient_id VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  credential_number VARCHAR(64) NULL,
  clinic_sequence_number VARCHAR(64) NULL,
  visit_time VARCHAR(32) NULL,
  chief_complaint TEXT NULL,
  history_of_present_illness TEXT NULL,
  auxiliary_examination TEXT NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  KEY idx_patient_id (patient_id),
  KEY idx_medical_card_number (medical_card_number)
);
-- 挂号信息 (PatientRegistrationInfoVO)
CREATE TABLE IF NOT EXISTS patient_registration_info (
  visit_number VARCHAR(64) NOT NULL PRIMARY KEY,
  patient_id VARCHAR(64) NULL,
  patient_name VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  credential_type VARCHAR(16) NULL,
  credential_number VARCHAR(64) NULL,
  gender VARCHAR(16) NULL,
  birthday VARCHAR(32) NULL,
  phone VARCHAR(32) NULL,
  barcode_card_number VARCHAR(64) NULL,
  department_name VARCHAR(64) NULL,
  doctor_name VARCHAR(64) NULL,
  appointment_time DATETIME NULL,
  check_in_time DATETIME NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  KEY idx_patient_id (patient_id),
  KEY idx_credential_number (credential_number),
  KEY idx_appointment_time (appointment_time)
);
-- 用药医嘱 (MedicationAdviceVO)
CREATE TABLE IF NOT EXISTS medication_advice (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  patient_id VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  credential_number VARCHAR(64) NULL,
  visit_number VARCHAR(64) NULL,
  prescription_number VARCHAR(64) NULL,
  drug_code VARCHAR(64) NULL,
  drug_name VARCHAR(128) NULL,
  drug_specifications VARCHAR(128) NULL,
  dosage VARCHAR(32) NULL,
  frequency VARCHAR(32) NULL,
  order_time DATETIME NULL,
  payment_status VARCHAR(16) NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  KEY idx_visit_drug (visit_number, prescription_number, drug_code),
  KEY idx_credential_number (credential_number)
);
-- 检查医嘱 (MedicalExaminationVO)
CREATE TABLE IF NOT EXISTS medical_examination (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  patient_id VARCHAR(64) NULL,
  patient_name VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  credential_number VARCHAR(64) NULL,
  visit_number VARCHAR(64) NULL,
  prescription_number VARCHAR(64) NULL,
  event_no VARCHAR(64) NULL,
  check_id VARCHAR(64) NULL,
  check_name VARCHAR(128) NULL,
  execute_place VARCHAR(128) NULL,
  request_no VARCHAR(64) NULL,
  report_time DATETIME NULL,
  order_time DATETIME NULL,
  payment_status VARCHAR(16) NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  KEY idx_visit_check (visit_number, prescription_number, check_id),
  KEY idx_credential_number (credential_number),
  KEY idx_request_no (request_no)
);
-- 药品字典 (MedicineVO)
CREATE TABLE IF NOT EXISTS medicine (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  identification VARCHAR(64) NULL,
  drug_id VARCHAR(64) NULL,
  drug_coding VARCHAR(64) NULL,
  drug_name VARCHAR(128) NULL,
  drug_specifications VARCHAR(128) NULL,
  management_nature VARCHAR(64) NULL,
  usage_code VARCHAR(64) NULL,
  minimum_dose VARCHAR(32) NULL,
  base_dose VARCHAR(32) NULL,
  dose_unit VARCHAR(16) NULL,
  measure_unit VARCHAR(16) NULL,
  valuation_unit VARCHAR(16) NULL,
  frequency VARCHAR(32) NULL,
  inbound_date VARCHAR(32) NULL,
  remarks VARCHAR(255) NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  KEY idx_drug_id (drug_id),
  KEY idx_drug_coding (drug_coding)
);
-- 药品库存 (MedicineRepertoryVO)
CREATE TABLE IF NOT EXISTS medicine_repertory (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  drug_code VARCHAR(64) NULL,
  drug_name VARCHAR(128) NULL,
  drug_specifications VARCHAR(128) NULL,
  dept_code VARCHAR(64) NULL,
  quantity VARCHAR(32) NULL,
  unit VARCHAR(16) NULL,
  create_time DATETIME NULL,
  KEY idx_drug_code (drug_code)
);
-- HIS人员字典 (HisPersonnelVo)
CREATE TABLE IF NOT EXISTS his_personnel (
  source_id VARCHAR(64) NOT NULL PRIMARY KEY,
  name VARCHAR(64) NULL,
  dept_code VARCHAR(64) NULL,
  dept_name VARCHAR(64) NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL
);
-- 非药品字典 (SDNonPharmaceuticalVO)
CREATE TABLE IF NOT EXISTS non_pharmaceutical (
  item_code VARCHAR(64) NOT NULL PRIMARY KEY,
  identification VARCHAR(64) NULL,
  item_name VARCHAR(128) NULL,
  unit VARCHAR(16) NULL,
  price VARCHAR(32) NULL,
  report_type VARCHAR(64) NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL
);
-- 门诊缴费 (OutpatientPaymentVO)
CREATE TABLE IF NOT EXISTS outpatient_payment (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  clinic_code VARCHAR(64) NULL,
  card_no VARCHAR(64) NULL,
  recipe_seq VARCHAR(64) NULL,
  sivf_no VARCHAR(64) NULL,
  sivf_sub_no VARCHAR(64) NULL,
  item_code VARCHAR(64) NULL,
  item_name VARCHAR(128) NULL,
  item_type_code VARCHAR(32) NULL,
  payment_status VARCHAR(16) NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  KEY idx_clinic_item (clinic_code, item_code),
  KEY idx_recipe_item (recipe_seq, item_code),
  KEY idx_sivf_no (sivf_no)
);
-- 检验/检查报告 (CommonLisReportVO), data_type: 1 LIS, 2 PACS, 3 MICROBE
CREATE TABLE IF NOT EXISTS lis_report (
  inspection_report_id VARCHAR(64) NOT NULL PRIMARY KEY,
  data_type VARCHAR(8) NULL,
  patient_id VARCHAR(64) NULL,
  patient_name VARCHAR(64) NULL,
  id_card_number VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  clinic_number VARCHAR(64) NULL,
  clinic_sequence_number VARCHAR(64) NULL,
  visit_type VARCHAR(16) NULL,
  bed_number VARCHAR(16) NULL,
  inspection_report_code VARCHAR(64) NULL,
  inspection_report_title VARCHAR(128) NULL,
  inspection_report_time DATETIME NULL,
  inspection_bar_code VARCHAR(64) NULL,
  sample_number VARCHAR(64) NULL,
  sample_code VARCHAR(64) NULL,
  sampling_time DATETIME NULL,
  sample_reception_time DATETIME NULL,
  apply_time DATETIME NULL,
  apply_operator VARCHAR(64) NULL,
  apply_department VARCHAR(64) NULL,
  execution_department VARCHAR(64) NULL,
  inspector_name VARCHAR(64) NULL,
  report_operator VARCHAR(64) NULL,
  audit_time DATETIME NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  KEY idx_patient_id (patient_id),
  KEY idx_medical_card_number (medical_card_number),
  KEY idx_id_card_number (id_card_number)
);
CREATE TABLE IF NOT EXISTS lis_report_result (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  inspection_report_id VARCHAR(64) NOT NULL,
  testing_item_sequence_number VARCHAR(16) NULL,
  testing_item_code VARCHAR(64) NULL,
  testing_item_name VARCHAR(128) NULL,
  items_name VARCHAR(128) NULL,
  testing_item_value TEXT NULL,
  testing_item_value_unit VARCHAR(32) NULL,
  qualitative_result VARCHAR(64) NULL,
  reference_value_range VARCHAR(64) NULL,
  test_item_result_flag VARCHAR(8) NULL,
  KEY idx_report_id (inspection_report_id)
);
-- 生殖就诊记录 (FertilityRecordVO)
CREATE TABLE IF NOT EXISTS fertility_record (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  patient_id VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  credential_number VARCHAR(64) NULL,
  visit_time VARCHAR(32) NULL,
  type VARCHAR(32) NULL,
  left_ovary VARCHAR(64) NULL,
  right_ovary VARCHAR(64) NULL,
  male_name VARCHAR(64) NULL,
  marital_reproductive_history VARCHAR(255) NULL,
  retrieved_eggs INT NULL,
  g INT NULL,
  p INT NULL,
  KEY idx_medical_card_number (medical_card_number)
);
-- 卵泡监测 (FollicleDetectionDto)
CREATE TABLE IF NOT EXISTS follicle_detection (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  medical_card_number VARCHAR(64) NULL,
  detection_time DATETIME NULL,
  endometrium_thickness VARCHAR(32) NULL,
  left_follicle VARCHAR(255) NULL,
  right_follicle VARCHAR(255) NULL,
  KEY idx_medical_card_number (medical_card_number)
);
-- 接收的原始报文 (ReceivedData, /comm/receive)
CREATE TABLE IF NOT EXISTS received_data (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  db_id VARCHAR(64) NULL,
  type VARCHAR(64) NULL,
  patcod VARCHAR(64) NULL,
  system_name VARCHAR(32) NULL,
  medical_card_number VARCHAR(64) NULL,
  id_card_number VARCHAR(64) NULL,
  patient_name VARCHAR(64) NULL,
  create_time DATETIME NULL
);
-- MQ 消息记录 (MQMessageRecord)
CREATE TABLE IF NOT EXISTS mq_msg_record (
  message_id VARCHAR(64) NOT NULL PRIMARY KEY,
  message_type VARCHAR(64) NULL,
  mq_name VARCHAR(64) NULL,
  data LONGTEXT NULL,
  status INT NULL,
  create_time DATETIME NULL
);
-- 化验单字典 (TestingReport / TestingItem / ReportWithItem)
CREATE TABLE IF NOT EXISTS testing_report (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  inspection_report_title VARCHAR(128) NULL,
  inspection_report_code VARCHAR(64) NULL,
  test_item_count INT NULL
);
CREATE TABLE IF NOT EXISTS testing_item (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  testing_item_name VARCHAR(128) NULL,
  testing_item_code VARCHAR(64) NULL,
  testing_item_sequence_number VARCHAR(16) NULL,
  testing_item_value_unit VARCHAR(32) NULL,
  reference_value_range VARCHAR(64) NULL
);
CREATE TABLE IF NOT EXISTS report_with_item (
  tr_id VARCHAR(64) NOT NULL,
  ti_id VARCHAR(64) NOT NULL,
  PRIMARY KEY (tr_id, ti_id)
);
-- 电子签 XML (SignXml)
CREATE TABLE IF NOT EXISTS sign_xml (
  `key` VARCHAR(64) NOT NULL PRIMARY KEY,
  xml LONGTEXT NULL
);
-- 胚胎冻存缴费记录 (EmbPaymentRecord)
CREATE TABLE IF NOT EXISTS emb_payment_record (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  wom_num VARCHAR(64) NULL,
  man_num VARCHAR(64) NULL,
  wom_name VARCHAR(64) NULL,
  man_name VARCHAR(64) NULL,
  medical_card_num VARCHAR(64) NULL,
  cash_num VARCHAR(64) NULL,
  pay_date VARCHAR(32) NULL,
  time_unit VARCHAR(16) NULL,
  pay_amt VARCHAR(32) NULL,
  duration VARCHAR(16) NULL,
  ove_dte VARCHAR(32) NULL,
  cuv_num INT NULL,
  emb_num INT NULL,
  couple_id VARCHAR(64) NULL,
  deal_status INT NOT NULL DEFAULT 0,
  create_time DATETIME NULL,
  modify_time DATETIME NULL,
  tube_renewal VARCHAR(8) NULL,
  `option` VARCHAR(8) NULL,
  receipt_number VARCHAR(64) NULL
);
-- 实验室监控设备数据 (MonitoringEquipmentDataDTO)
CREATE TABLE IF NOT EXISTS monitoring_equipment_data (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  device_type_name VARCHAR(64) NULL,
  device_name VARCHAR(64) NULL,
  device_number VARCHAR(64) NULL,
  temperature VARCHAR(32) NULL,
  humidity VARCHAR(32) NULL,
  atmospheric_pressure VARCHAR(32) NULL,
  co2 VARCHAR(32) NULL,
  o2 VARCHAR(32) NULL,
  electric VARCHAR(32) NULL,
  pm VARCHAR(32) NULL,
  pm25 VARCHAR(32) NULL,
  voc VARCHAR(32) NULL,
  level VARCHAR(32) NULL,
  record_date DATETIME NULL,
  is_exception VARCHAR(8) NULL,
  insert_time DATETIME NULL,
  KEY idx_med_record_date (record_date)
);
-- 实验室监控报警信息 (MonitoringAlarmInfoDTO)
CREATE TABLE IF NOT EXISTS monitoring_alarm_info (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  device_type_name VARCHAR(64) NULL,
  device_name VARCHAR(64) NULL,
  device_number VARCHAR(64) NULL,
  alarm_content VARCHAR(512) NULL,
  alarm_level VARCHAR(32) NULL,
  create_time DATETIME NULL,
  insert_time DATETIME NULL,
  KEY idx_mai_create_time (create_time)
);
-- 实验室监控异常信息 (MonitoringAbnormalInfoDTO)
CREATE TABLE IF NOT EXISTS monitoring_abnormal_info (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  device_type_name VARCHAR(64) NULL,
  device_name VARCHAR(64) NULL,
  device_number VARCHAR(64) NULL,
  temperature VARCHAR(32) NULL, temperature_high VARCHAR(32) NULL, temperature_low VARCHAR(32) NULL,
  humidity VARCHAR(32) NULL, humidity_high VARCHAR(32) NULL, humidity_low VARCHAR(32) NULL,
  atmospheric_pressure VARCHAR(32) NULL, atmospheric_pressure_high VARCHAR(32) NULL, atmospheric_pressure_low VARCHAR(32) NULL,
  co2 VARCHAR(32) NULL, co2_high VARCHAR(32) NULL, co2_low VARCHAR(32) NULL,
  o2 VARCHAR(32) NULL, o2_high VARCHAR(32) NULL, o2_low VARCHAR(32) NULL,
  electric VARCHAR(32) NULL, electric_high VARCHAR(32) NULL, electric_low VARCHAR(32) NULL,
  pm VARCHAR(32) NULL, pm_high VARCHAR(32) NULL, pm_low VARCHAR(32) NULL,
  pm25 VARCHAR(32) NULL, pm25_high VARCHAR(32) NULL, pm25_low VARCHAR(32) NULL,
  voc VARCHAR(32) NULL, voc_high VARCHAR(32) NULL, voc_low VARCHAR(32) NULL,
  level VARCHAR(32) NULL, level_high VARCHAR(32) NULL, level_low VARCHAR(32) NULL,
  flg VARCHAR(8) NULL,
  code VARCHAR(64) NULL,
  is_exception VARCHAR(8) NULL,
  create_time DATETIME NULL,
  insert_time DATETIME NULL,
  KEY idx_mabn_create_time (create_time)
);
-- 液氮罐监测数据 (LiquidNitrogenTankDTO)
CREATE TABLE IF NOT EXISTS liquid_nitrogen_tank (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  device_number VARCHAR(64) NULL,
  device_name VARCHAR(64) NULL,
  liquid_level VARCHAR(32) NULL,
  temperature VARCHAR(32) NULL,
  record_date DATETIME NULL,
  KEY idx_lnt_record_date (record_date)
);
-- 操作日志 (SysLogEntity, @SysLog 方法)
CREATE TABLE IF NOT EXISTS sys_log (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(128) NULL,
  method VARCHAR(255) NULL,
  request_uri VARCHAR(255) NULL,
  params TEXT NULL,
  exception TEXT NULL,
  cost_time BIGINT NULL,
  operate_time DATETIME NULL,
  KEY idx_sys_log_operate_time (operate_time)
);
-- CA 签名任务 (SignatureTask)
CREATE TABLE IF NOT EXISTS signature_task (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  sign_data_id VARCHAR(64) NULL,
  user_id VARCHAR(64) NULL,
  data_type VARCHAR(16) NULL,
  algo VARCHAR(32) NULL,
  data MEDIUMTEXT NULL,
  sign_result TEXT NULL,
  sign_cert TEXT NULL,
  mssp_id VARCHAR(64) NULL,
  ts_resp TEXT NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  KEY idx_signature_task_sign_data_id (sign_data_id)
);
-- 人脸验证信息 (VerificationDTO)
CREATE TABLE IF NOT EXISTS face_verification (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  patient_name VARCHAR(64) NULL,
  credential_number VARCHAR(64) NULL,
  verificate_time VARCHAR(32) NULL,
  verificate_result VARCHAR(32) NULL,
  crt_time VARCHAR(32) NULL,
  KEY idx_verificate_time (verificate_time),
  KEY idx_credential_number (credential_number)
);
-- 人脸日程表 (FaceScheduleDTO)
CREATE TABLE IF NOT EXISTS face_schedule (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  female_name VARCHAR(64) NULL, female_age VARCHAR(16) NULL, female_phone VARCHAR(32) NULL, female_card VARCHAR(64) NULL,
  female_photo LONGTEXT NULL,
  male_name VARCHAR(64) NULL, male_age VARCHAR(16) NULL, male_phone VARCHAR(32) NULL, male_card VARCHAR(64) NULL,
  male_photo LONGTEXT NULL,
  operation_type VARCHAR(64) NULL, operation_time VARCHAR(32) NULL, operation_group VARCHAR(64) NULL, doctor_group VARCHAR(64) NULL,
  medical_record_no VARCHAR(64) NULL, hag_date VARCHAR(32) NULL, positive VARCHAR(32) NULL, cycle VARCHAR(32) NULL,
  position VARCHAR(64) NULL, crt_time VARCHAR(32) NULL,
  KEY idx_operation_time (operation_time)
);
-- 短信 (SmsInfo / SmsExtInfo)
CREATE TABLE IF NOT EXISTS sms_info (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  send_type VARCHAR(8) NULL,
  content TEXT NULL,
  rsflag VARCHAR(4) NULL,
  mobile VARCHAR(32) NULL,
  sms_type VARCHAR(8) NULL,
  error_result VARCHAR(255) NULL,
  error_status VARCHAR(1000) NULL,
  send_duedate DATETIME NULL,
  send_priority INT NULL,
  sms_code VARCHAR(64) NULL,
  send_code VARCHAR(64) NULL,
  patcod VARCHAR(64) NULL,
  patnam VARCHAR(64) NULL,
  rstime DATETIME NULL,
  suflag VARCHAR(4) NULL,
  creman VARCHAR(64) NULL,
  rs_media VARCHAR(8) NULL,
  error_times INT NOT NULL DEFAULT 0,
  create_time DATETIME NULL,
  id_card VARCHAR(32) NULL,
  sms_type_sys VARCHAR(64) NULL,
  send_duedate_sys VARCHAR(64) NULL,
  send_priority_sys INT NULL,
  rs_flag_sys VARCHAR(64) NULL,
  template_params TEXT NULL,
  template_id VARCHAR(64) NULL,
  p_birthday DATE NULL,
  sex VARCHAR(8) NULL,
  clinic_number VARCHAR(255) NULL,
  hospital_number VARCHAR(64) NULL,
  send_target VARCHAR(8) NULL,
  KEY idx_sms_info_sms_code (sms_code),
  KEY idx_sms_info_send_code (send_code),
  KEY idx_sms_info_rsflag (rsflag, rstime)
);
CREATE TABLE IF NOT EXISTS sms_ext_info (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  sms_info_id BIGINT NULL,
  KEY idx_sms_ext_info_sms_info_id (sms_info_id)
);
-- 定时任务 (ScheduleTask), QuartzTask 启动时加载全部任务 (各分组)
CREATE TABLE IF NOT EXISTS schedule_task (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  job_name VARCHAR(128) NOT NULL,
  job_group VARCHAR(64) NULL,
  job_class VARCHAR(255) NOT NULL,
  cron_expression VARCHAR(64) NOT NULL,
  is_start_now VARCHAR(8) NULL,
  job_status VARCHAR(8) NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL
);
-- 云药房药品字典 (CloudPharmacyDrug), 全量替换
CREATE TABLE IF NOT EXISTS cloud_pharmacy_drug (
  drug_local_code VARCHAR(64) NOT NULL PRIMARY KEY,
  drug_name VARCHAR(128) NULL,
  drug_spec VARCHAR(128) NULL,
  manufacturer VARCHAR(128) NULL,
  unit VARCHAR(32) NULL,
  price VARCHAR(32) NULL,
  create_time DATETIME NULL
);
-- 云药房药品库存 (CloudPharmacyDrugRepertory), 按药品本地编码新增或更新
CREATE TABLE IF NOT EXISTS cloud_pharmacy_drug_repertory (
  drug_local_code VARCHAR(64) NOT NULL PRIMARY KEY,
  drug_name VARCHAR(128) NULL,
  quantity VARCHAR(32) NULL,
  unit VARCHAR(32) NULL,
  update_time DATETIME NULL
);
-- 诊断 (DiagnosisQuery), 就诊号 clinic_code + 诊断编码 icd_code 为一条
CREATE TABLE IF NOT EXISTS diagnosis (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  status VARCHAR(8) NULL,
  clinic_code VARCHAR(64) NULL,
  icd_code VARCHAR(64) NULL,
  icd_name VARCHAR(128) NULL,
  id_card_number VARCHAR(64) NULL,
  patient_id VARCHAR(64) NULL,
  medical_card_number VARCHAR(64) NULL,
  create_time DATETIME NULL,
  update_time DATETIME NULL,
  KEY idx_clinic_icd (clinic_code, icd_code),
  KEY idx_id_card_number (id_card_number)
);
