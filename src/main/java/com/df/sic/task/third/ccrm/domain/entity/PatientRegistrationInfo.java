/*
 * Maps the inherited registration fields onto the patient_registration_info table without adding
 * members.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;

@TableName("patient_registration_info")
public class PatientRegistrationInfo extends PatientRegistrationInfoVO {
}
