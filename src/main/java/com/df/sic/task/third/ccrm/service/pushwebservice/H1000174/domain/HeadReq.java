/*
 * Holds the header of a JSON message as plain String fields, each bound by @JsonProperty to a
 * capitalized key of the same spelling, so Jackson reads and writes keys such as "TranCode" or
 * "MessageId" exactly as written. No value is checked or converted. A key missing from the input
 * leaves its field null.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H1000174.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all twenty-two fields.
 * Since none is final, it also generates a no-argument constructor, which Jackson can use before
 * filling fields. Equality compares every field, so two headers that differ only in MessageId are
 * unequal.
 */
@Data
public class HeadReq {
    /**
     * 版本
     */
    @JsonProperty("Version")
    private String Version;
    /**
     * 报文交换模式
     */
    @JsonProperty("TransferType")
    private String TransferType;

    /**
     * 服务版本
     */
    @JsonProperty("ServiceVersion")
    private String ServiceVersion;
    /**
     * 回调地址
     */
    @JsonProperty("Callback")
    private String Callback;
    /**
     * 发起方证书
     */
    @JsonProperty("LicId")
    private String LicId;
    /**
     * 接口交易码
     */
    @JsonProperty("TranCode")
    private String TranCode;

    /**
     * JSON/XML
     */
    @JsonProperty("ContentType")
    private String ContentType;
    /**
     * GBK/UTF-8
     */
    @JsonProperty("ContentEncoding")
    private String ContentEncoding;

    /**
     * 发起方渠道组织（总公司编号）
     */
    @JsonProperty("OrgId")
    private String OrgId;
    /**
     * 发起方区域ID
     */
    @JsonProperty("AreaId")
    private String AreaId;
    /**
     * 发起系统ID
     */
    @JsonProperty("AppId")
    private String AppId;
    /**
     * 新一代发起方机构ID
     */
    @JsonProperty("RecOrgId")
    private String RecOrgId;
    /**
     * 新一代区域ID
     */
    @JsonProperty("RecAreaId")
    private String RecAreaId;
    /**
     * 新一代发起系统ID
     */
    @JsonProperty("RecAppId")
    private String RecAppId;
    /**
     * 发起方MAC地址
     */
    @JsonProperty("Mac")
    private String Mac;
    /**
     * IP地址
     */
    @JsonProperty("IPAddress")
    private String IPAddress;
    /**
     * 消息ID
     */
    @JsonProperty("MessageId")
    private String MessageId;
    /**
     * 发起端应用程序类型
     */
    @JsonProperty("AppType")
    private String AppType;
    /**
     * 安全策略
     */
    @JsonProperty("SecurityPolicy")
    private String SecurityPolicy;
    /**
     * 安全内容
     */
    @JsonProperty("SecurityContent")
    private String SecurityContent;
    /**
     * 时间戳
     */
    @JsonProperty("Timestamp")
    private String Timestamp;
    /**
     * 灰度环境编码
     */
    @JsonProperty("CanaryTest")
    private String CanaryTest;
}
