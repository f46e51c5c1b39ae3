/*
 * Carries a patient's progress through one visit flow: a flow code, a patient code and six
 * timestamps from registration through check-in, number selection, consultation, payment and
 * examination. Each timestamp is a YYYYMMDDHHMMSS string. The plain getters and setters neither
 * parse nor check that format, so callers own validation and comparison.
 */
package com.df.sic.task.third.ccrm.domain.entity;

/**
 * Bean introspection keeps these all-capital names as property names such as ITFCOD, because the
 * JavaBeans rule leaves a name unchanged when its first two letters are capitals.
 */
public class PATIFINF {

    /**
     * (S) 流程代码
     */
    private String ITFCOD;

    /**
     * (N) 病人代码
     */
    private String PATCOD;

    /**
     * (S) 登记时间 YYYYMMDDHHMMSS
     */
    private String GATTIM;

    /**
     * (S) 诊室签到时间 YYYYMMDDHHMMSS
     */
    private String RPTTIM;

    /**
     * (S) 选号时间 YYYYMMDDHHMMSS
     */
    private String SELTIM;

    /**
     * (S) 就诊时间（急诊时间） YYYYMMDDHHMMSS
     */
    private String APPTIM;

    /**
     * (S) 收费时间 YYYYMMDDHHMMSS
     */
    private String AUDTIM;

    /**
     * (S) 检查时间（已检查） YYYYMMDDHHMMSS
     */
    private String UPDTIM;

    public String getITFCOD() {
        return ITFCOD;
    }

    public void setITFCOD(String ITFCOD) {
        this.ITFCOD = ITFCOD;
    }

    public String getPATCOD() {
        return PATCOD;
    }

    public void setPATCOD(String PATCOD) {
        this.PATCOD = PATCOD;
    }

    /**
     * Returns the registration time exactly as stored, and null if it was never set.
     */
    public String getGATTIM() {
        return GATTIM;
    }

    public void setGATTIM(String GATTIM) {
        this.GATTIM = GATTIM;
    }

    public String getRPTTIM() {
        return RPTTIM;
    }

    public void setRPTTIM(String RPTTIM) {
        this.RPTTIM = RPTTIM;
    }

    public String getSELTIM() {
        return SELTIM;
    }

    public void setSELTIM(String SELTIM) {
        this.SELTIM = SELTIM;
    }

    public String getAPPTIM() {
        return APPTIM;
    }

    public void setAPPTIM(String APPTIM) {
        this.APPTIM = APPTIM;
    }

    public String getAUDTIM() {
        return AUDTIM;
    }

    public void setAUDTIM(String AUDTIM) {
        this.AUDTIM = AUDTIM;
    }

    public String getUPDTIM() {
        return UPDTIM;
    }

    public void setUPDTIM(String UPDTIM) {
        this.UPDTIM = UPDTIM;
    }
}
