/*
 * Holds the header of a pushed message as a plain data object. Every field is a String that
 * Jackson reads and writes under the capitalized key named in its @JsonProperty annotation, so the
 * JSON keys (for example "LicId") differ from the Java field names. Timestamp is also a plain
 * String, so no date parsing or formatting happens here.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode, toString and a no-argument constructor for
 * all seventeen fields. A new instance has every field null until it is set.
 */
@Data
public class Head {
    //公司编号
    @JsonProperty("LicId")
    private String licId;
    //服务请求版本
    @JsonProperty("Version")
    private String version;
    //服务版本
    @JsonProperty("ServiceVersion")
    private String serviceVersion;
    //传输类型
    @JsonProperty("TransferType")
    private String transferType;
    //回调地址
    @JsonProperty("Callback")
    private String callback;
    //消息类型
    @JsonProperty("ContentType")
    private String contentType;
    //组织标识
    @JsonProperty("OrgId")
    private String orgId;
    //应用标识
    @JsonProperty("AppId")
    private String appId;
    //接收组织标识
    @JsonProperty("RecOrgId")
    private String recOrgId;
    //接收应用标识
    @JsonProperty("RecAppId")
    private String recAppId;
    //交易代码
    @JsonProperty("TranCode")
    private String tranCode;
    //业务系统IP
    @JsonProperty("IpAddress")
    private String ipAddress;
    //应用类型
    @JsonProperty("AppType")
    private String appType;
    //签名方式
    @JsonProperty("SecurityPolicy")
    private String securityPolicy;
    //数字签名编码
    @JsonProperty("SecurityContent")
    private String securityContent;
    //时间戳
    @JsonProperty("Timestamp")
    private String timestamp;
    //消息id
    @JsonProperty("MessageId")
    private String messageId;
}
