/*
 * Holds credentials, message text, recipient number and serial number for one SMS send, with
 * Lombok-generated accessors.
 */
package com.df.sic.task.third.ccrm.domain.entity.dto;

import lombok.Data;

@Data
public class H100030SmsDTO {
  private String SpCode;
  private String Login;
  private String Password;
  private String MessageContent;
  private String UserNumber;
  private String SerialNumber;
}
