/*
 * Holds the header of a response message as plain string fields, each bound by Jackson's
 * @JsonProperty to a capitalized JSON key such as "AckCode" or "MessageId". A JSON header maps to
 * and from this object by those key names.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all thirteen fields. Since
 * no field is final, it also generates a no-argument constructor, which Jackson can use to build
 * the object when reading JSON.
 */
@Data
public class ResponseHead {
    /**
     * 版本
     */
    @JsonProperty("Version")
    private String version;
    /**
     * 响应代码
     */
    @JsonProperty("AckCode")
    private String ackCode;
    /**
     * 响应消息
     */
    @JsonProperty("AckMessage")
    private String ackMessage;
    /**
     * 报文内容类型
     */
    @JsonProperty("ContentType")
    private String contentType;
    /**
     * 报文编码方式
     */
    @JsonProperty("ContentEncoding")
    private String contentEncoding;
    /**
     * 请求机构
     */
    @JsonProperty("OrgId")
    private String orgId;
    /**
     * 请求应用
     */
    @JsonProperty("AppId")
    private String appId;
    /**
     * 接收机构
     */
    @JsonProperty("RecOrgId")
    private String recOrgId;
    /**
     * 接收应用
     */
    @JsonProperty("RecAppId")
    private String recAppId;
    /**
     * 流水号
     */
    @JsonProperty("MessageId")
    private String messageId;
    /**
     * 加解密策略
     */
    @JsonProperty("SecurityPolicy")
    private String securityPolicy;
    /**
     * 加解密内容
     */
    @JsonProperty("SecurityContent")
    private String securityContent;
    /**
     * 时间戳
     */
    @JsonProperty("Timestamp")
    private String timestamp;
}
