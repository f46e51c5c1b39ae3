/*
 * Holds one row of the associated_time table for MyBatis-Plus: a unique identifier, a credential
 * number, a data type label, and report, app and update timestamps. It has no logic beyond plain
 * accessors, and toString lists all six fields in declaration order.
 */
package com.df.sic.task.third.ccrm.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;
import java.util.Date;

@TableName("associated_time")
public class AssociatedTime {

    private String uniqueIdentifier;

    private String credentialNumber;

    private String datatype;

    /**
     * reportTime is a java.util.Date while appTime and updateTime are LocalDateTime, so comparing
     * them needs a conversion and a time-zone choice.
     */
    private Date reportTime;

    private LocalDateTime appTime;

    private LocalDateTime updateTime;

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getCredentialNumber() {
        return credentialNumber;
    }

    public String getDatatype() {
        return datatype;
    }

    public Date getReportTime() {
        return reportTime;
    }

    public LocalDateTime getAppTime() {
        return appTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public void setCredentialNumber(String credentialNumber) {
        this.credentialNumber = credentialNumber;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime;
    }

    public void setAppTime(LocalDateTime appTime) {
        this.appTime = appTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Builds the text through the getters, so null fields print as the word null rather than
     * failing.
     */
    public String toString() {
        return "AssociatedTime(uniqueIdentifier=" + this.getUniqueIdentifier() + ", credentialNumber=" + this.getCredentialNumber() + ", datatype=" + this.getDatatype() + ", reportTime=" + this.getReportTime() + ", appTime=" + this.getAppTime() + ", updateTime=" + this.getUpdateTime() + ")";
    }

}
