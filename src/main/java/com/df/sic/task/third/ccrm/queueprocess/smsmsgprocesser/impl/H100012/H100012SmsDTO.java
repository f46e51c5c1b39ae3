/*
 * Carries the request fields for the H100012 SMS platform and derives an MD5 check value from
 * them. getMD5 skips null fields and joins the rest in a fixed order before hashing. JSON
 * serialization leaves getMD5 out, so the digest is sent only through the separate mac field.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H100012;

import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

/**
 * H100012短信平台请求参数
 */
@Data
public class H100012SmsDTO {
    /** 企业名称 */
    private String ecName;
    /** 接口账号 */
    private String apId;
    /** 签名编码 */
    private String sign;
    /** 扩展码 */
    private String addSerial;
    /** 手机号, 多个以逗号分隔 */
    private String mobiles;
    /** 短信内容 */
    private String content;
    /** 模板参数 */
    private String params;
    /** 模板id */
    private String templateId;
    /** 校验值 */
    private String mac;

    /**
     * 校验值: MD5(ecName+apId+templateId+mobiles+content+params+sign+addSerial), 空字段不参与
     */
    @JSONField(serialize = false)
    public String getMD5() {
        StringBuilder sb = new StringBuilder();
        // The order here differs from the field order, because templateId comes third. Example:
        // ecName E, apId A, templateId null, mobiles M and every other field null gives the MD5 of
        // "EAM".
        for (String s : new String[]{ecName, apId, templateId, mobiles, content, params, sign, addSerial}) {
            if (s != null) {
                sb.append(s);
            }
        }
        // This method only returns the digest and does not assign mac.
        return SecureUtil.md5(sb.toString());
    }
}
