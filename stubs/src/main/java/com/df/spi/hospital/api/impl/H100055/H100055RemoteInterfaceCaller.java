// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100055;

import java.util.List;
import java.util.Map;

import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.impl.H100055.domain.EmergencyPrescriptionReq;
import com.df.spi.hospital.api.impl.H100055.domain.prescription.PrescriptionInfo;
import com.df.spi.hospital.api.impl.H100055.domain.response.EmergencyPrescriptionResponseEntity;
import com.df.spi.hospital.api.impl.H100055.domain.response.MetGmDrugResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.PrescriptionResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.RegisterWithdrawalResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.ReportTypeItemResponse;
import com.df.spi.hospital.api.impl.H100055.domain.response.UltrasoundInfo;
import com.df.spi.hospital.api.impl.common.CommonRemoteInterfaceCaller;
import com.df.spi.hospital.domain.common.query.RegisterSupplementaryQuery;
import com.df.spi.hospital.domain.common.query.RegisterWithdrawalQuery;
import com.df.spi.hospital.domain.common.vo.PayMethodVo;
import com.df.spi.hospital.domain.common.vo.PrescriptionVO;

import cn.hutool.core.bean.BeanUtil;

/**
 * 医院 100055 (顺德) 的 HIS 接口: 审方、说明书、急诊处方、退号/加号、超声报告、报告类型项目、二甲双胍用药、处方提交/撤销、支付方式.
 * 每个调用按其接口配置取数 (dbInfo 直连执行 sql, 否则以入参填充 Method 的 parameterTemplate 调用 WebService),
 * 应答(起止标记之间的文本) JSON 按字段名、XML 按 voXpathConfig 映射; 返回文本的调用给出该文本, 无应答时为 null
 */
public class H100055RemoteInterfaceCaller extends CommonRemoteInterfaceCaller {

    /** 无状态开方预审核 (content 为审方报文) */
    public String statelessReviews(InterfaceConfig config, String content) {
        return text(config, params("content", content));
    }

    /** 药品说明书 */
    public String instructions(InterfaceConfig config, String hisCode, String providerId) {
        return text(config, params("hisCode", hisCode, "providerId", providerId));
    }

    /** HIS 处方开立, 应答文本 "0" 为成功, 否则为错误信息 */
    public String hisPrescription(InterfaceConfig config, PrescriptionVO prescription) {
        return text(config, BeanUtil.beanToMap(prescription));
    }

    public EmergencyPrescriptionResponseEntity prescribeEmergencyPrescription(InterfaceConfig config, PrescriptionVO prescription) {
        return firstOrNoReply(list(config, BeanUtil.beanToMap(prescription), EmergencyPrescriptionResponseEntity.class),
                EmergencyPrescriptionResponseEntity::new, EmergencyPrescriptionResponseEntity::setDesc);
    }

    public EmergencyPrescriptionResponseEntity deleteEmergencyPrescription(InterfaceConfig config, EmergencyPrescriptionReq req) {
        return firstOrNoReply(list(config, BeanUtil.beanToMap(req), EmergencyPrescriptionResponseEntity.class),
                EmergencyPrescriptionResponseEntity::new, EmergencyPrescriptionResponseEntity::setDesc);
    }

    /** 退号 */
    public RegisterWithdrawalResponse registerWithdrawal(InterfaceConfig config, RegisterWithdrawalQuery query) {
        return firstOrNoReply(list(config, BeanUtil.beanToMap(query), RegisterWithdrawalResponse.class), RegisterWithdrawalResponse::new,
                RegisterWithdrawalResponse::setCodedesc);
    }

    /** 加号 */
    public RegisterWithdrawalResponse registerSupplementary(InterfaceConfig config, RegisterSupplementaryQuery query) {
        return firstOrNoReply(list(config, BeanUtil.beanToMap(query), RegisterWithdrawalResponse.class), RegisterWithdrawalResponse::new,
                RegisterWithdrawalResponse::setCodedesc);
    }

    /** 某日 (yyyy-MM-dd) 的超声报告 */
    public List<UltrasoundInfo> getUltrasound(InterfaceConfig config, String date) {
        return list(config, params("date", date), UltrasoundInfo.class);
    }

    public List<ReportTypeItemResponse> getReportTypeItem(InterfaceConfig config) {
        return list(config, params(), ReportTypeItemResponse.class);
    }

    public List<MetGmDrugResponse> getMetGmDrug(InterfaceConfig config, String medicalCardNumber) {
        return list(config, params("medicalCardNumber", medicalCardNumber), MetGmDrugResponse.class);
    }

    /** 门诊处方提交成功信息提交 */
    public PrescriptionResponse pushPrescription(InterfaceConfig config, PrescriptionInfo prescriptionInfo) {
        return first(list(config, BeanUtil.beanToMap(prescriptionInfo), PrescriptionResponse.class));
    }

    /** 撤销处方缴费信息提交 */
    public PrescriptionResponse cancelPrescription(InterfaceConfig config, String prescriptionNo) {
        return first(list(config, params("prescriptionNo", prescriptionNo), PrescriptionResponse.class));
    }

    public List<PayMethodVo> getPayMethods(InterfaceConfig config, String idCardNumber, String name, String cardNo) {
        return list(config, params("idCardNumber", idCardNumber, "name", name, "cardNo", cardNo), PayMethodVo.class);
    }

    private String text(InterfaceConfig config, Map<String, Object> params) {
        return first(texts(config, params));
    }
}
