// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import java.util.List;

import lombok.Data;

/**
 * 检验检查报告
 */
@Data
public class CommonLisReportVO {
    private String patientId;
    private String patientName;
    private String idCardNumber;
    private String medicalCardNumber;
    private String clinicNumber;
    private String clinicSequenceNumber;
    private String visitType;
    private String bedNumber;
    private String dataType;
    private String inspectionReportId;
    private String inspectionReportCode;
    private String inspectionReportTitle;
    private String inspectionReportTime;
    private String inspectionBarCode;
    private String sampleNumber;
    private String sampleCode;
    private String samplingTime;
    private String sampleReceptionTime;
    private String applyTime;
    private String applyOperator;
    private String applyDepartment;
    private String executionDepartment;
    private String inspectorName;
    private String reportOperator;
    private String auditTime;
    /** 检查影像地址, 多幅以逗号分隔 */
    private String imageUrl;
    public List<LisReportResultVO> reportResultList;

    /**
     * 检验检查结果项
     */
    @Data
    public static class LisReportResultVO {
        private String inspectionReportId;
        private String testingItemSequenceNumber;
        private String testingItemCode;
        private String testingItemName;
        private String itemsName;
        private String testingItemValue;
        private String testingItemValueUnit;
        private String qualitativeResult;
        private String referenceValueRange;
        private String testItemResultFlag;
    }
}
