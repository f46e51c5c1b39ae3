-- Stand-in HIS database (the hospital's LIS/PACS views that the SDK's direct database link reads), loaded by .ci/db.sh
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
  patient_id VARCHAR(64) NULL,
  patient_name VARCHAR(64) NULL,
  id_card_number VARCHAR(32) NULL,
  medical_card_number VARCHAR(64) NULL,
  department VARCHAR(64) NULL
);
