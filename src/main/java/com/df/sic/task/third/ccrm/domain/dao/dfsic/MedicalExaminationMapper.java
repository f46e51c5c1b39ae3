/*
 * Reads examination records by a chief-complaint query, by request number or by a list of
 * prescription numbers, and changes payment status for one visit number and check id.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.spi.hospital.domain.common.query.ChiefComplaintQuery;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MedicalExaminationMapper {
    List<MedicalExaminationVO> getMedicalExamination(ChiefComplaintQuery chiefComplaintQuery);

    List<MedicalExaminationVO> queryMedicalExaminationByRequestNo(@Param("requestNo") String requestNo);

    /**
     * Returns the number of rows whose payment status was set.
     */
    int updatePaymentStatusByVisitNumberAndCheckId(
            @Param("visitNumber") String visitNumber,
            @Param("checkId") String checkId,
            @Param("paymentStatus")String paymentStatus
    );

    List<MedicalExaminationVO> queryByPrescriptionNumber(@Param("prescriptionNumberList") List<String> prescriptionNumberList);
}
