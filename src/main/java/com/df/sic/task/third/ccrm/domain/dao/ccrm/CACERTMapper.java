/*
 * Spring-registered MyBatis mapper with one query that returns a list of CACERT rows for a medical
 * card number and patient ID.
 */
package com.df.sic.task.third.ccrm.domain.dao.ccrm;

import com.df.sic.task.third.ccrm.domain.entity.CACERT;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 证书信息Mapper
 */
@Repository
public interface CACERTMapper {


    List<CACERT> getAllCACERT(@Param("MEDICALCARDNUMBER") String medicalCardNumber,
                              @Param("PATIENTID") String patientId);
}
