/*
 * Holds one lab test-item result row, built either from a LIS report item or from a PACS report
 * plus a supplied item name and result text. Both constructors stamp UPDMAN with a fixed service
 * name and UPDTIM with the current time formatted to milliseconds. Neither constructor fills
 * RESULT2 or RESULTFLAG, so they stay null unless set through their setters.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.PacsReportVO;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public class CHKITMDATA {
    /**
     * 检验单号
     */
    private String TESTNO;
    /**
     * 检验项目 序列号
     */
    private String SEQUNNO;
    /**
     * 检验项目 编号
     */
    private String ITEMNO;
    /**
     * 检验项目 缩写
     */
    private String ITEMSNAME;
    /**
     * 检验项目 全名
     */
    private String ITEMFNAME;
    /**
     * 检查 结果
     */
    private String TESTRESULT;
    /**
     * 定性 结果
     */
    private String RESULT1;

    private String RESULT2;
    /**
     * 结果标识
     */
    private String RESULTFLAG;
    /**
     * 单位
     */
    private String UNITS;
    /**
     * 参考 范围
     */
    private String RANGES;
    /**
     * 上传 开放者
     */
    private String UPDMAN;
    /**
     * 上传时间
     */
    private String UPDTIM;

    /**
     * Leaves every field null, so all values must then come through the setters.
     */
    public CHKITMDATA() {}

    /**
     * Copies the report id into TESTNO, and the item's sequence, code, short and full names,
     * value, qualitative result, unit and range into the matching fields. Both arguments are
     * dereferenced directly, so neither may be null.
     */
    public CHKITMDATA(CommonLisReportVO lisReportVO,  CommonLisReportVO.LisReportResultVO reportItem) {
        this.TESTNO = lisReportVO.getInspectionReportId();
        this.SEQUNNO = reportItem.getTestingItemSequenceNumber();
        this.ITEMNO = reportItem.getTestingItemCode();
        this.ITEMFNAME = reportItem.getTestingItemName();
        this.TESTRESULT = reportItem.getTestingItemValue();
        this.RESULT1 = reportItem.getQualitativeResult();
        this.UNITS = reportItem.getTestingItemValueUnit();
        this.RANGES = reportItem.getReferenceValueRange();
        // The uploader is this fixed service name, whatever the report itself contains.
        this.UPDMAN = "dfsic-api-hospital";

        this.ITEMSNAME = reportItem.getItemsName();
        // A fresh Date is taken for each object and formatted in the JVM default time zone, so
        // UPDTIM records when the object was built, not when the report was made.
        this.UPDTIM = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * SEQUNNO takes the report's clinic sequence number rather than an item sequence, so every row
     * built from one PACS report shares it. ITEMNO, ITEMSNAME, RESULT1, UNITS and RANGES stay
     * null.
     */
    public CHKITMDATA(PacsReportVO pacsReport, String itemName, String testResult) {

        this.TESTNO = pacsReport.getInspectionReportId();
        this.SEQUNNO = pacsReport.getClinicSequenceNumber();
        this.TESTRESULT = testResult;
        this.ITEMFNAME = itemName;
        this.UPDMAN = "dfsic-api-hospital";
        this.UPDTIM = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
    }

    public String getTESTNO() {
        return TESTNO;
    }

    public void setTESTNO(String TESTNO) {
        this.TESTNO = TESTNO;
    }

    public String getSEQUNNO() {
        return SEQUNNO;
    }

    public void setSEQUNNO(String SEQUNNO) {
        this.SEQUNNO = SEQUNNO;
    }

    public String getITEMNO() {
        return ITEMNO;
    }

    public void setITEMNO(String ITEMNO) {
        this.ITEMNO = ITEMNO;
    }

    public String getITEMSNAME() {
        return ITEMSNAME;
    }

    public void setITEMSNAME(String ITEMSNAME) {
        this.ITEMSNAME = ITEMSNAME;
    }

    public String getITEMFNAME() {
        return ITEMFNAME;
    }

    public void setITEMFNAME(String ITEMFNAME) {
        this.ITEMFNAME = ITEMFNAME;
    }

    public String getTESTRESULT() {
        return TESTRESULT;
    }

    public void setTESTRESULT(String TESTRESULT) {
        this.TESTRESULT = TESTRESULT;
    }

    public String getRESULT1() {
        return RESULT1;
    }

    public void setRESULT1(String RESULT1) {
        this.RESULT1 = RESULT1;
    }

    public String getRESULT2() {
        return RESULT2;
    }

    public void setRESULT2(String RESULT2) {
        this.RESULT2 = RESULT2;
    }

    public String getRESULTFLAG() {
        return RESULTFLAG;
    }

    public void setRESULTFLAG(String RESULTFLAG) {
        this.RESULTFLAG = RESULTFLAG;
    }

    public String getUNITS() {
        return UNITS;
    }

    public void setUNITS(String UNITS) {
        this.UNITS = UNITS;
    }

    public String getRANGES() {
        return RANGES;
    }

    public void setRANGES(String RANGES) {
        this.RANGES = RANGES;
    }

    public String getUPDMAN() {
        return UPDMAN;
    }

    public void setUPDMAN(String UPDMAN) {
        this.UPDMAN = UPDMAN;
    }

    public String getUPDTIM() {
        return UPDTIM;
    }

    public void setUPDTIM(String UPDTIM) {
        this.UPDTIM = UPDTIM;
    }
}
