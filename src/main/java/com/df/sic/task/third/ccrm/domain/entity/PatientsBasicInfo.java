/*
 * Maps the inherited patient fields onto the patients_basic_info table without adding members.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

@TableName("patients_basic_info")
public class PatientsBasicInfo extends PatientInfoVO {

}
