/*
 * Reads medicines by query or drug code, updates one medicine by drug code and deletes a batch by
 * drug codes.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.spi.hospital.domain.common.query.ChiefComplaintQuery;
import com.df.spi.hospital.domain.common.vo.MedicineVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MedicineMapper {
    List<MedicineVO> getMedicine(ChiefComplaintQuery chiefComplaintQuery);

    MedicineVO getMedicineByDrugCode(@Param("drugCode") String drugCode);

    /**
     * The VO is bound as medicineVO, and true means at least one row changed.
     */
    boolean updateByDrugCode(@Param("medicineVO")MedicineVO vo);

    int delDrugByDrugCodeBatch(@Param("drugCodes") List<String> drugCodes);
}
