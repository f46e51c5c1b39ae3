/*
 * Declares the calls this module makes to fetch hospital-side data and to act on orders: lab,
 * imaging and combined reports, guide notes, medication advice and checks, diagnoses, payments,
 * patient lookups, order taking and status, cloud-pharmacy drugs and stock, fee confirmation and
 * trial records. Each method stands alone, with no shared state and no required call order. All
 * imported data types come from the hospital SPI packages apart from TrialRecord, which is one of
 * this project's entities.
 */
package com.df.sic.task.third.ccrm.service.v3;

import com.df.sic.task.third.ccrm.domain.entity.dfsic.TrialRecord;
import com.df.spi.hospital.api.impl.H100001.domain.AlipayWechatPayDTO;
import com.df.spi.hospital.api.impl.H100001.domain.DeleteOrderDto;
import com.df.spi.hospital.api.impl.H100001.domain.MedicalInfoQuery;
import com.df.spi.hospital.api.impl.H100001.domain.OrderBillStatusVo;
import com.df.spi.hospital.api.impl.H100001.domain.PatientInfoQuery;
import com.df.spi.hospital.api.impl.H100001.domain.PatientInfoVo;
import com.df.spi.hospital.api.impl.H100001.domain.SendTemplateMsgRsp;
import com.df.spi.hospital.api.impl.H100001.domain.TakeOrderDto;
import com.df.spi.hospital.api.impl.H100055.domain.CloudPharmacyDrug;
import com.df.spi.hospital.api.impl.H100055.domain.CloudPharmacyDrugRepertory;
import com.df.spi.hospital.api.impl.H100055.domain.response.MedicalAdviceCheck;
import com.df.spi.hospital.api.impl.H100055.domain.response.MedicationAdvice;
import com.df.spi.hospital.domain.common.dto.ChargeConfirmationReq;
import com.df.spi.hospital.domain.common.dto.ChargeConfirmationResponse;
import com.df.spi.hospital.domain.common.dto.RefundApplicationReq;
import com.df.spi.hospital.domain.common.query.DiagnosisQuery;
import com.df.spi.hospital.domain.common.query.ReqCtrlRequestQuery;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.GuideNoteVo;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.OutpatientPaymentVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

import java.util.List;

public interface GetService {

    /**
     * The lab, imaging and combined report methods take the same ReqCtrlRequestQuery and return
     * the same CommonLisReportVO list, so one view model serves all three report kinds.
     */
    List<CommonLisReportVO> getLisReport(ReqCtrlRequestQuery query);

    List<CommonLisReportVO> getPacsReport(ReqCtrlRequestQuery query);

    List<CommonLisReportVO> getReport(ReqCtrlRequestQuery query);

    List<GuideNoteVo> getInspectionGuideNotes(String patientId, String patientName, String type);

    List<GuideNoteVo> getDrugGuideNotes(String patientId, String patientName, String type, String drugCode);

    List<MedicationAdvice> getMedicaltionAdvice(String hospitalCode, String his, String patientName, String startTime, String type);

    List<MedicalAdviceCheck> getMecialAdviceCheck(String hospitalCode, String his, String patientId, String applyId, String drugNo);

    List<DiagnosisQuery> getDiagnosisQuery(String subsystemInterfaceCode);

    List<OutpatientPaymentVO> getPayInfo();

    SendTemplateMsgRsp getRsp(AlipayWechatPayDTO dto);

    /**
     * 根据身份证或卡号查询医院用户信息
     * @param idCardNumber 身份证号
     * @param cardNumber 卡号
     * @return 用户信息
     */
    PatientInfoVO getPatientInfo(String idCardNumber, String cardNumber);


    /**
     * takeOrder and batchTakeOrder both answer with a single OrderBillStatusVo, so a batch of
     * orders yields one status object rather than one per order.
     */
    OrderBillStatusVo  takeOrder(TakeOrderDto takeOrderDto);

    OrderBillStatusVo  batchTakeOrder(List<TakeOrderDto> takeOrderDtos);

    /**
     * One order number can map to several status records, so the result is a list.
     */
    List<OrderBillStatusVo>  getOrderStatus(String vendorHisCode,String orderNo);


    /**
     * queryXps is a boxed Boolean, so callers may pass null and its meaning is left to the
     * implementation.
     */
    List<CloudPharmacyDrugRepertory> cloudPharmacyDrugRepertory(List<String> medicineCodes, Boolean queryXps);


    List<CloudPharmacyDrug> cloudPharmacyDrug();

    /**
     * Returns nothing, so any results it gathers are not handed back to the caller.
     */
    void getMedicalAdviceByTimeFrame(String startDate,String endDate);


    /**
     * PatientInfoVo here is the H100001 domain type, distinct from the common PatientInfoVO
     * returned by getPatientInfo and getPatBaseInfo.
     */
    PatientInfoVo getPatient(String queryParam, String idCardNumber);

    OrderBillStatusVo deleteOrder(DeleteOrderDto deleteOrderDto);

    ChargeConfirmationResponse saveConfirmFee(ChargeConfirmationReq chargeConfirmationReq);

    /**
     * Takes a RefundApplicationReq but answers with the same ChargeConfirmationResponse type as
     * saveConfirmFee.
     */
    ChargeConfirmationResponse applyConfirmFee(RefundApplicationReq chargeConfirmationReq);

    TrialRecord getTrialRecord(String patientId);

	PatientInfoVO getPatBaseInfo(PatientInfoQuery query);

	List<MedicationAdviceVO> getMedicalList(MedicalInfoQuery query);
}
