// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.struct.entity;

import lombok.Data;

/**
 * 检验/检查单一行: 报告头与一个检验项目 (LisStruct 拆成 CommonLisReportVO 与 LisReportResultVO)
 */
@Data
public class LisOrPacsEntity {
    private String applyDepartment;
    private String applyOperator;
    private String applyTime;
    private String auditTime;
    private String bedNumber;
    private String clinicNumber;
    private String clinicSequenceNumber;
    private String dataType;
    private String executionDepartment;
    private String idCardNumber;
    private String inspectionBarCode;
    private String inspectionReportCode;
    private String inspectionReportId;
    private String inspectionReportTime;
    private String inspectionReportTitle;
    private String inspectorName;
    private String itemsName;
    private String medicalCardNumber;
    private String patientId;
    private String patientName;
    private String qualitativeResult;
    private String referenceValueRange;
    private String reportOperator;
    private String sampleCode;
    private String sampleNumber;
    private String sampleReceptionTime;
    private String samplingTime;
    private String testItemResultFlag;
    private String testingItemCode;
    private String testingItemName;
    private String testingItemSequenceNumber;
    private String testingItemValue;
    private String testingItemValueUnit;
    private String visitType;
}
