CREATE TABLE IF NOT EXISTS associated_time (
  unique_identifier VARCHAR(64) NOT NULL,
  credential_number VARCHAR(64) NOT NULL,
  datatype VARCHAR(32) NOT NULL,
  report_time DATETIME NULL,
  app_time DATETIME NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (datatype, credential_number, unique_identifier)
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
