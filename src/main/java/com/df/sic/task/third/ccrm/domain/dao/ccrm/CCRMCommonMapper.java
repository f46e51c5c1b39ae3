/*
 * MyBatis repository of shared lookups: a couple by card id, couples matched on both partners'
 * cards, and thaw or fresh transplant culture lists for a date string.
 */
package com.df.sic.task.third.ccrm.domain.dao.ccrm;

import com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck.CoupleInfo;
import com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck.HaiNanCoupleVo;
import com.df.sic.task.third.ccrm.domain.entity.ThawTransplantCultureList;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CCRMCommonMapper {



    /**
     * This returns a single row, so MyBatis returns null when nothing matches and throws when more
     * than one row comes back.
     */
    CoupleInfo selectCouple(@Param("cardId") String cardId);


    List<HaiNanCoupleVo> selectHaiNanCouple(@Param("femaleCard")String femaleCard , @Param("maleCard")String maleCard);


    List<ThawTransplantCultureList> selectThawTransplantCultureList(@Param("date")String date);



    List<ThawTransplantCultureList> selectFreshTransplantCultureList(@Param("date")String date);
}
