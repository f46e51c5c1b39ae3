/*
 * Holds one lab or imaging report header as flat, uppercase-named fields, built from a patient
 * record plus either a CommonLisReportVO or a PacsReportVO. Each constructor copies identifiers,
 * picks a patient code and turns every non-blank source timestamp into "yyyy-MM-dd HH:mm:ss.SSS"
 * text by trying four input patterns. It also stamps a fixed update user and the construction
 * time. Line items are attached afterwards through setItems. Neither constructor sets TESTTYPE,
 * PATIPCODE, PATSEX, DIAGNOSIS, REPORTNOTE, INSTRUMENT or INSTMNAME, so callers must fill those
 * through setters.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import cn.hutool.core.date.DateException;
import cn.hutool.core.date.DateUtil;

import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.PacsReportVO;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CHKLSTDATA {
	private static final Logger logger = LoggerFactory.getLogger(CHKLSTDATA.class);

	private String TESTNO;

	private String TESTTYPE;

	private String TESTNAME;

	private String PATOPCODE;

	private String PATIPCODE;

	private String PATNAME;

	private String PATSEX;

	/**
	 * The timestamp fields are Strings that already hold the text the constructors produce, and
	 * the annotation's pattern matches that same layout.
	 */
	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss.SSS")
	private String REQTIME;

	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss.SSS")
	private String REPORTTIME;

	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss.SSS")
	private String AUTHTIME;

	private String DIAGNOSIS;

	private String REPORTNOTE;

	private String INSTRUMENT;

	private String INSTMNAME;

	private String SAMPLENO;

	private String SAMPLEBAR;

	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss.SSS")
	private String GATHERTIME;

	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss.SSS")
	private String RCVTIME;

	private String UPDMAN;

	@JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss.SSS")
	private String UPDTIM;

	private String PATCOD;

	private String REQDOC;

	private String REPORTDOC;

	private String SAMPLETYPE;

	private String REQDEPTNAME;

	private String REGTYPE;

	private String TESTDEPT;

	/**
	 * No constructor sets this, so it stays null until setItems is called.
	 */
	private List<CHKITMDATA> items;

	/**
	 * Leaves every field null so that callers can fill the object through setters alone.
	 */
	public CHKLSTDATA() {

	}

    /**
     * Both arguments are dereferenced at once, so neither may be null. The lab path fills more
     * fields than the imaging constructor, including the sample, doctor, department and visit-type
     * fields.
     */
    public CHKLSTDATA(CCRMPatientInfo info, CommonLisReportVO lisReportVOS) {
        TESTNO = lisReportVOS.getInspectionReportId();
        TESTNAME = lisReportVOS.getInspectionReportTitle();

        // The patient code falls back from the patient's card number to the report's card number,
        // then to the report's ID card number. Because isEmpty only rejects null and "", a value
        // of "   " at any step is kept and stops the fallback.
        PATOPCODE = info.getMedicalCardNumber();
        if (StringUtils.isEmpty(PATOPCODE)) {
            PATOPCODE = lisReportVOS.getMedicalCardNumber();
        }

        if (StringUtils.isEmpty(PATOPCODE)) {
            PATOPCODE = lisReportVOS.getIdCardNumber();
        }

        PATNAME = lisReportVOS.getPatientName();

        // A single try guards all five parses, so the first value that matches no pattern skips
        // every later one. For example, if the apply time fails, REPORTTIME, AUTHTIME, GATHERTIME
        // and RCVTIME all stay null, and only the exception message is logged.
        try {
            if (StringUtils.isNotBlank(lisReportVOS.getApplyTime())) {
                // The patterns are tried in the order listed. A date-only input such as the
                // yyyyMMdd form yields midnight, so the output ends in "00:00:00.000". Inputs with
                // seconds always end in ".000" because no listed pattern carries milliseconds.
                REQTIME = DateFormatUtils.format(DateUtil.parseByPatterns(lisReportVOS.getApplyTime(),
                        "yyyyMMdd", "yyyy-MM-dd", "yyyyMMdd HHmmss", "yyyy-MM-dd HH:mm:ss"),
                        "yyyy-MM-dd HH:mm:ss.SSS");
            }

            if (StringUtils.isNotBlank(lisReportVOS.getInspectionReportTime())) {
                REPORTTIME = DateFormatUtils.format(DateUtil.parseByPatterns(lisReportVOS.getInspectionReportTime(),
                        "yyyyMMdd", "yyyy-MM-dd", "yyyyMMdd HHmmss", "yyyy-MM-dd HH:mm:ss")
                        , "yyyy-MM-dd HH:mm:ss.SSS");
            }

            if (StringUtils.isNotBlank(lisReportVOS.getAuditTime())) {
                AUTHTIME = DateFormatUtils.format(DateUtil.parseByPatterns(lisReportVOS.getAuditTime(),
                        "yyyyMMdd", "yyyy-MM-dd", "yyyyMMdd HHmmss", "yyyy-MM-dd HH:mm:ss")
                        , "yyyy-MM-dd HH:mm:ss.SSS");
            }

            if (StringUtils.isNotBlank(lisReportVOS.getSamplingTime())) {
                GATHERTIME = DateFormatUtils.format(DateUtil.parseByPatterns(lisReportVOS.getSamplingTime(),
                        "yyyyMMdd", "yyyy-MM-dd", "yyyyMMdd HHmmss", "yyyy-MM-dd HH:mm:ss")
                        , "yyyy-MM-dd HH:mm:ss.SSS");
            }

            if (StringUtils.isNotBlank(lisReportVOS.getSampleReceptionTime())) {
                RCVTIME = DateFormatUtils.format(DateUtil.parseByPatterns(lisReportVOS.getSampleReceptionTime(),
                        "yyyyMMdd", "yyyy-MM-dd", "yyyyMMdd HHmmss", "yyyy-MM-dd HH:mm:ss")
                        , "yyyy-MM-dd HH:mm:ss.SSS");
            }
        } catch (DateException e) {
            logger.error(e.getMessage());
        }

        // These are copied straight from the report, with no checks, so null source values stay
        // null here.
        SAMPLENO = lisReportVOS.getSampleNumber();
        SAMPLEBAR = lisReportVOS.getInspectionBarCode();

        // The update user is a fixed label. UPDTIM is the moment of construction, formatted in the
        // JVM default time zone, not the zone named in the field annotation.
        UPDMAN = "dfsic-api-hospital";
        UPDTIM = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        PATCOD = info.getCcrmPatcod();

        REQDOC = lisReportVOS.getApplyOperator();
        REPORTDOC = lisReportVOS.getInspectorName();

        SAMPLETYPE = lisReportVOS.getSampleCode();

        REQDEPTNAME = lisReportVOS.getApplyDepartment();

        REGTYPE = lisReportVOS.getVisitType();

        TESTDEPT = lisReportVOS.getExecutionDepartment();


    }

    /**
     * Unlike the lab constructor, this takes PATOPCODE only from the patient's ID card number,
     * with no fallback. It takes PATCOD from the patient's id, and it parses just three
     * timestamps. Sample, doctor, department and visit-type fields stay null.
     */
    public CHKLSTDATA(CCRMPatientInfo info, PacsReportVO pacsReportVO) {
        TESTNO = pacsReportVO.getInspectionReportId();
        TESTNAME = pacsReportVO.getInspectionReportTitle();

        PATOPCODE = info.getIdCardNumber();

        PATNAME = pacsReportVO.getPatientName();

        // A parse failure here is swallowed without logging, and any timestamp after the failing
        // one stays null.
        try {
            if (StringUtils.isNotBlank(pacsReportVO.getApplyTime()))
                REQTIME = DateFormatUtils.format(DateUtil.parseByPatterns(pacsReportVO.getApplyTime(),
                        "yyyyMMdd", "yyyy-MM-dd", "yyyyMMdd HHmmss", "yyyy-MM-dd HH:mm:ss"),
                        "yyyy-MM-dd HH:mm:ss.SSS");

            if (StringUtils.isNotBlank(pacsReportVO.getInspectionReportTime()))
                REPORTTIME = DateFormatUtils.format(DateUtil.parseByPatterns(pacsReportVO.getInspectionReportTime(),
                        "yyyyMMdd", "yyyy-MM-dd", "yyyyMMdd HHmmss", "yyyy-MM-dd HH:mm:ss")
                        , "yyyy-MM-dd HH:mm:ss.SSS");

            if (StringUtils.isNotBlank(pacsReportVO.getAuditTime()))
                AUTHTIME = DateFormatUtils.format(DateUtil.parseByPatterns(pacsReportVO.getAuditTime(),
                        "yyyyMMdd", "yyyy-MM-dd", "yyyyMMdd HHmmss", "yyyy-MM-dd HH:mm:ss")
                        , "yyyy-MM-dd HH:mm:ss.SSS");
        } catch (DateException e) {
        }
        UPDMAN = "dfsic-api-hospital";
        UPDTIM = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        PATCOD = info.getId();
    }

	/**
	 * Returns the stored list as is, or null if setItems was never called.
	 */
	public List<CHKITMDATA> getItems() {
		return items;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through this
	 * object.
	 */
	public void setItems(List<CHKITMDATA> items) {
		this.items = items;
	}

	public String getTESTNO() {
		return TESTNO;
	}

	public void setTESTNO(String TESTNO) {
		this.TESTNO = TESTNO;
	}

	public String getTESTTYPE() {
		return TESTTYPE;
	}

	public void setTESTTYPE(String TESTTYPE) {
		this.TESTTYPE = TESTTYPE;
	}

	public String getTESTNAME() {
		return TESTNAME;
	}

	public void setTESTNAME(String TESTNAME) {
		this.TESTNAME = TESTNAME;
	}

	public String getPATOPCODE() {
		return PATOPCODE;
	}

	public void setPATOPCODE(String PATOPCODE) {
		this.PATOPCODE = PATOPCODE;
	}

	public String getPATIPCODE() {
		return PATIPCODE;
	}

	public void setPATIPCODE(String PATIPCODE) {
		this.PATIPCODE = PATIPCODE;
	}

	public String getPATNAME() {
		return PATNAME;
	}

	public void setPATNAME(String PATNAME) {
		this.PATNAME = PATNAME;
	}

	public String getPATSEX() {
		return PATSEX;
	}

	public void setPATSEX(String PATSEX) {
		this.PATSEX = PATSEX;
	}

	/**
	 * Holds either the normalised text, or null when the source was blank or a parse in the same
	 * constructor failed first.
	 */
	public String getREQTIME() {
		return REQTIME;
	}

	public void setREQTIME(String REQTIME) {
		this.REQTIME = REQTIME;
	}

	public String getREPORTTIME() {
		return REPORTTIME;
	}

	public void setREPORTTIME(String REPORTTIME) {
		this.REPORTTIME = REPORTTIME;
	}

	public String getAUTHTIME() {
		return AUTHTIME;
	}

	public void setAUTHTIME(String AUTHTIME) {
		this.AUTHTIME = AUTHTIME;
	}

	public String getDIAGNOSIS() {
		return DIAGNOSIS;
	}

	public void setDIAGNOSIS(String DIAGNOSIS) {
		this.DIAGNOSIS = DIAGNOSIS;
	}

	public String getREPORTNOTE() {
		return REPORTNOTE;
	}

	public void setREPORTNOTE(String REPORTNOTE) {
		this.REPORTNOTE = REPORTNOTE;
	}

	public String getINSTRUMENT() {
		return INSTRUMENT;
	}

	public void setINSTRUMENT(String INSTRUMENT) {
		this.INSTRUMENT = INSTRUMENT;
	}

	public String getINSTMNAME() {
		return INSTMNAME;
	}

	public void setINSTMNAME(String INSTMNAME) {
		this.INSTMNAME = INSTMNAME;
	}

	public String getSAMPLENO() {
		return SAMPLENO;
	}

	public void setSAMPLENO(String SAMPLENO) {
		this.SAMPLENO = SAMPLENO;
	}

	public String getSAMPLEBAR() {
		return SAMPLEBAR;
	}

	public void setSAMPLEBAR(String SAMPLEBAR) {
		this.SAMPLEBAR = SAMPLEBAR;
	}

	public String getGATHERTIME() {
		return GATHERTIME;
	}

	public void setGATHERTIME(String GATHERTIME) {
		this.GATHERTIME = GATHERTIME;
	}

	/**
	 * Set only by the lab constructor, and only when the sample reception time parsed.
	 */
	public String getRCVTIME() {
		return RCVTIME;
	}

	public void setRCVTIME(String RCVTIME) {
		this.RCVTIME = RCVTIME;
	}

	public String getUPDMAN() {
		return UPDMAN;
	}

	public void setUPDMAN(String UPDMAN) {
		this.UPDMAN = UPDMAN;
	}

	/**
	 * Unless a caller overwrites it, this is the construction time in "yyyy-MM-dd HH:mm:ss.SSS"
	 * form.
	 */
	public String getUPDTIM() {
		return UPDTIM;
	}

	public void setUPDTIM(String UPDTIM) {
		this.UPDTIM = UPDTIM;
	}

	/**
	 * The lab path fills this from the patient's ccrm code, and the imaging path fills it from the
	 * patient's id, so its meaning depends on which constructor built the object.
	 */
	public String getPATCOD() {
		return PATCOD;
	}

	public void setPATCOD(String PATCOD) {
		this.PATCOD = PATCOD;
	}

	public String getREQDOC() {
		return REQDOC;
	}

	public void setREQDOC(String REQDOC) {
		this.REQDOC = REQDOC;
	}

	public String getREPORTDOC() {
		return REPORTDOC;
	}

	public void setREPORTDOC(String REPORTDOC) {
		this.REPORTDOC = REPORTDOC;
	}

	public String getSAMPLETYPE() {
		return SAMPLETYPE;
	}

	public void setSAMPLETYPE(String SAMPLETYPE) {
		this.SAMPLETYPE = SAMPLETYPE;
	}

	public String getREQDEPTNAME() {
		return REQDEPTNAME;
	}

	public void setREQDEPTNAME(String REQDEPTNAME) {
		this.REQDEPTNAME = REQDEPTNAME;
	}

	public String getREGTYPE() {
		return REGTYPE;
	}

	public void setREGTYPE(String REGTYPE) {
		this.REGTYPE = REGTYPE;
	}

	/**
	 * Filled from the execution department in the lab path, and left null by the imaging path.
	 */
	public String getTESTDEPT() {
		return TESTDEPT;
	}

	public void setTESTDEPT(String TESTDEPT) {
		this.TESTDEPT = TESTDEPT;
	}
}
