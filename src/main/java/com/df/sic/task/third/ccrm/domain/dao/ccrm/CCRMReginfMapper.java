/*
 * MyBatis lookup of a registration code string from a medical card number and a patient id; it
 * returns null when no row matches.
 */
package com.df.sic.task.third.ccrm.domain.dao.ccrm;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 注册病历信息Mapper
 */
@Repository
public interface CCRMReginfMapper {


    String getRegcod(@Param("medicalCardNumber") String medicalCardNumber,
                     @Param("patientId") String patientId);
}
