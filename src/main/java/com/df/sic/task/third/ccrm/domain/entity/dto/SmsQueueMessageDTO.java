/*
 * Queue entry for one SMS that implements Delayed, so a java.util.concurrent delay queue can hold
 * it until rstime. getDelay and compareTo both read rstime, so it must be set before the entry is
 * queued. Identity rests on smsCode alone, so sets, maps and queue removal treat entries with
 * equal codes as the same message.
 */
package com.df.sic.task.third.ccrm.domain.entity.dto;

import com.df.sic.task.third.ccrm.domain.entity.sms.SmsExtInfo;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Lombok makes only the getters and setters here; equals, hashCode and toString below are written
 * by hand.
 */
@Setter
@Getter
public class SmsQueueMessageDTO implements Delayed {
    /**
     * 业务id
     */
    private String dbId;
    /**
     * 发送优先级
     */
    private Integer sendPriority;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 短信内容
     */
    private String content;
    /**
     * 手机内容列表
     */
    private String mobileContentList;

    /**
     * 短信类型
     */
    @NotBlank(message = "发送类型不能为空")
    private String smsType;
    /**
     * 发送时间
     */
    private Date rstime;
    /**
     * 短信编码
     */
    private String smsCode;

    /**
     * 身份证号
     */
    private String idCard;

    /**
     * 短信扩展信息
     */
    private SmsExtInfo smsExtInfo;

    /**
     * 模板参数
     */
    private String templateParams;

    /**
     * 短信模板id
     */
    private String templateId;

    /**
     * 发送目标
     */
    private String sendTarget;


    /**
     * 发送对象<手机号，值>
     */
    private Map<String, Long> mobilesMap;

    /**
     * Entries with the same smsCode are equal whatever their other fields, and two null codes also
     * count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so equals(null) returns false here.
        if (!(o instanceof SmsQueueMessageDTO)) return false;

        SmsQueueMessageDTO that = (SmsQueueMessageDTO) o;

        return new EqualsBuilder()
                .append(smsCode, that.smsCode)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes only smsCode, seeded with 17 and multiplied by 37, to match equals.
        return new HashCodeBuilder(17, 37)
                .append(smsCode)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Leaves out idCard, smsExtInfo, template fields, sendTarget and mobilesMap.
        return "SmsQueueMessageDTO{" +
                "dbId='" + dbId + '\'' +
                ", sendPriority=" + sendPriority +
                ", mobile='" + mobile + '\'' +
                ", content='" + content + '\'' +
                ", mobileContentList='" + mobileContentList + '\'' +
                ", smsType='" + smsType + '\'' +
                ", rstime=" + rstime +
                ", smsCode='" + smsCode + '\'' +
                '}';
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // If rstime is 5000 ms ahead, this gives 5000; a past rstime gives a negative value,
        // meaning the entry is due. A null rstime throws NullPointerException.
        long remainingTime = rstime.getTime() - System.currentTimeMillis();
        // Conversion truncates: 1500 ms asked for in SECONDS gives 1.
        return unit.convert(remainingTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        // Earliest rstime sorts first, and sendPriority plays no part. Comparing against another
        // Delayed type throws ClassCastException.
        return rstime.compareTo(((SmsQueueMessageDTO) o).getRstime());
    }
}
