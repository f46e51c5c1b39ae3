/*
 * Request envelope pairing one header with the list of drug entries.
 */
package com.df.sic.task.third.ccrm.domain.entity.h100061;

import java.util.List;

import lombok.Data;

/**
 * 江西省妇幼 (100061) 药品信息推送请求: 消息头 + 药品列表
 */
@Data
public class JXSFYRequestVO {
    private JXSFYRequestHeadVO head;
    private List<JXSFYRequestBodyVO> body;
}
