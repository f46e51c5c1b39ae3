/*
 * Holds one schedule row pairing a female and a male patient's identity, contact and photo fields
 * with operation, doctor group and cycle details; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.df.sic.task.third.ccrm.domain.entity.dto;

import lombok.Data;

/**
 * 面部照排表
 */
@Data
public class FaceScheduleDTO {

  private String femaleName;
  /**
   * Ages, times and dates are all kept as text, so nothing here parses or range-checks them.
   */
  private String femaleAge;
  private String femalePhone;
  private String femaleCard;
  private String femalePhoto;
  private String maleName;
  private String maleAge;
  private String malePhone;
  private String maleCard;
  private String malePhoto;
  private String operationType;
  private String operationTime;
  private String operationGroup;
  private String doctorGroup;
  private String medicalRecordNo;
  private String hagDate;
  private String positive;
  private String cycle;
  private String position;
  private String crtTime;


}
