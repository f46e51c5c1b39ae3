CREATE TABLE IF NOT EXISTS associated_time (
  unique_identifier VARCHAR(64) NOT NULL,
  credential_number VARCHAR(64) NOT NULL,
  datatype VARCHAR(32) NOT NULL,
  report_time DATETIME NULL,
  app_time DATETIME NULL,
  update_time DATETIME NULL,
  PRIMARY KEY (datatype, credential_number, unique_identifier)
);
