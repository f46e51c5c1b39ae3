/*
 * Data holder pairing one mobile number with the text to send to it.
 */
package com.df.sic.task.third.ccrm.domain.entity.dto;

import lombok.Data;

/**
 * 点对点短信: 手机号及其短信内容
 */
@Data
public class SmsContentDto {
    private String mobile;
    private String text;
}
