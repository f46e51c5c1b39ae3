/*
 * Holds one row of the emb_payment_record table as a plain mutable bean. MyBatis-Plus maps the
 * class to that table and, on insert, takes id from the database's auto-increment. Every other
 * field is read and written only through the paired getters and setters below, which store and
 * return values unchanged, with no validation or defaults. Dates, amounts, durations and codes are
 * mostly kept as strings, so any parsing, arithmetic or range check falls to callers. Only
 * createTime and modifyTime are typed as Date, and cuvNum, embNum and dealStatus as Integer.
 */
package com.df.sic.task.third.ccrm.domain.entity.freezing;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import org.springframework.data.annotation.Id;

/**
 * <p>
 * 缴费记录表
 * </p>
 */
@TableName("emb_payment_record")
public class EmbPaymentRecord {

    @Id
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 女方编号
     */
    private String womNum;
    /**
     * 男方编号
     */
    private String manNum;
    /**
     * 女方姓名
     */
    private String womName;
    /**
     * 男方姓名
     */
    private String manName;
    /**
     * 病历号
     */
    private String medicalCardNum;
    /**
     * 患者缴费账户编号
     */
    private String cashNum;
    /**
     * 缴费日期
     */
    private String payDate;

    /**
     * 延长时间单位
     */
    private String timeUnit;
    /**
     * 缴费金额(单位元）周期套餐0元
     */
    private String payAmt;

    /**
     * 延长时长
     */
    private String duration;

    /**
     * 缴费到期时间
     */
    private String oveDte;


    /**
     * 胚胎数（若不按胚胎收费无此项）
     */
    private Integer cuvNum;
    /**
     * 基本胚胎数(若按胚胎收费无此项)
     */
    private Integer embNum;
    /**
     * 配对编号
     */
    private String coupleId;
    /**
     * 缴费处理状态：0未作处理 1已产生冻存到期提醒 2已作处理
     */
    private Integer dealStatus;

    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 修改时间
     */
    private Date modifyTime;

    /**
     * 续管套餐 0 不续 1续
     */
    private String tubeRenewal;

    /**
     * 选择操作 0：延期 1：续管
     */
    private String option;

    /**
     * 凭据号
     */
    private String receiptNumber;


    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getTubeRenewal() {
        return tubeRenewal;
    }

    public void setTubeRenewal(String tubeRenewal) {
        this.tubeRenewal = tubeRenewal;
    }

    /**
     * Holds the choice as a string code, "0" for extension or "1" for tube renewal according to
     * the field note, so it must be compared as a string, not as a number; nothing here rejects
     * other values.
     */
    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    /**
     * The expiry is returned exactly as stored; no date format is checked here, so comparing it
     * with payDate or computing it from duration and timeUnit is left to callers.
     */
    public String getOveDte() {
        return oveDte;
    }

    public void setOveDte(String oveDte) {
        this.oveDte = oveDte;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    public String getWomNum() {
        return womNum;
    }

    public void setWomNum(String womNum) {
        this.womNum = womNum;
    }
    public String getManNum() {
        return manNum;
    }

    public void setManNum(String manNum) {
        this.manNum = manNum;
    }
    public String getWomName() {
        return womName;
    }

    public void setWomName(String womName) {
        this.womName = womName;
    }
    public String getManName() {
        return manName;
    }

    public void setManName(String manName) {
        this.manName = manName;
    }
    public String getMedicalCardNum() {
        return medicalCardNum;
    }

    public void setMedicalCardNum(String medicalCardNum) {
        this.medicalCardNum = medicalCardNum;
    }
    public String getCashNum() {
        return cashNum;
    }

    public void setCashNum(String cashNum) {
        this.cashNum = cashNum;
    }
    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }
    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        this.timeUnit = timeUnit;
    }
    /**
     * The amount is a string in yuan and may be "0" for a cycle package, so it must be parsed
     * before any arithmetic.
     */
    public String getPayAmt() {
        return payAmt;
    }

    public void setPayAmt(String payAmt) {
        this.payAmt = payAmt;
    }
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
    /**
     * According to the field notes, which of cuvNum and embNum is filled depends on whether
     * billing is per embryo; these accessors do not enforce that.
     */
    public Integer getCuvNum() {
        return cuvNum;
    }

    public void setCuvNum(Integer cuvNum) {
        this.cuvNum = cuvNum;
    }
    public Integer getEmbNum() {
        return embNum;
    }

    public void setEmbNum(Integer embNum) {
        this.embNum = embNum;
    }
    public String getCoupleId() {
        return coupleId;
    }

    public void setCoupleId(String coupleId) {
        this.coupleId = coupleId;
    }
    /**
     * The value stays null until set, and nothing here limits it to the documented states 0, 1 and
     * 2.
     */
    public Integer getDealStatus() {
        return dealStatus;
    }

    public void setDealStatus(Integer dealStatus) {
        this.dealStatus = dealStatus;
    }
}
