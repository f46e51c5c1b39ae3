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
