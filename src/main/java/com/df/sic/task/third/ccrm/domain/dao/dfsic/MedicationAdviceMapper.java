/*
 * Reads medication advice by a chief-complaint query or by prescription numbers, inserts a batch
 * of advice and sets payment status per visit number and drug code.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.spi.hospital.domain.common.query.ChiefComplaintQuery;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MedicationAdviceMapper {
    List<MedicationAdviceVO> getMedicationAdvice(ChiefComplaintQuery chiefComplaintQuery);

    int insetMedicalAdvice(List<MedicationAdviceVO> medicationAdvices);

    int updatePaymentStatusByVisitNumberAndDrugCode(
            @Param("visitNumber") String visitNumber,
            @Param("drugCode") String drugCode,
            @Param("paymentStatus") String paymentStatus
    );

    List<MedicationAdviceVO> queryByPrescriptionNumber(@Param("prescriptionNumberList") List<String> prescriptionNumberList);
}
