/*
 * MyBatis repository for reproductive records: a select by visit number and id card, a time update
 * keyed by frzcod and regcod, an insert of a RenewalEntity, and a max id lookup.
 */
package com.df.sic.task.third.ccrm.domain.dao.ccrm;

import com.df.sic.task.third.ccrm.domain.entity.RenewalEntity;
import com.df.sic.task.third.ccrm.domain.entity.ReproductiveEntity;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CCRMReproductiveMapper {

    List<ReproductiveEntity> selectAllInformation(@Param("visitNumber") String visitNumber,
                                                  @Param("idCardNumber") String idCardNumber);

    int updateTime(@Param("frzcod") String frzcod,@Param("regcod") String regcod,
                   @Param("duedat")String duedat,@Param("date") Date date);



    int insertInformation(RenewalEntity renewalEntity);

    String getMaxId(@Param("maxId") String  maxId);
}
