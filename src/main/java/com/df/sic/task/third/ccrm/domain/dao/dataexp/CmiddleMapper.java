/*
 * MyBatis lookup of the C0001 value for a REGCOD, returned as a single String and null when no row
 * matches.
 */
package com.df.sic.task.third.ccrm.domain.dao.dataexp;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 客户信息中间表Mapper
 */
@Repository
public interface CmiddleMapper {


    String queryC0001ByREGCOD(@Param("REGCOD") String REGCOD);
}
