/*
 * Reads outpatient payments by recipe sequence numbers, alone or with an item code, and sets
 * payment status for one recipe sequence and item code.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.spi.hospital.domain.common.vo.OutpatientPaymentVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface OutPatientPaymentMapper {

    List<OutpatientPaymentVO> queryByRecipeSeq(@Param("recipeSeqs") List<String> recipeSeqs);

    List<OutpatientPaymentVO> queryByRecipeSeqAndItemCode(
            @Param("recipeSeq") String recipeSeq,
            @Param("itemCode") String itemCode);

    /**
     * Returns the affected-row count, so 0 shows that no payment row was changed.
     */
    int updatePaymentByRecipeSeqAndItemCode(
            @Param("recipeSeq") String recipeSeq,
            @Param("itemCode") String itemCode,
            @Param("paymentStatus") String paymentStatus);
}
