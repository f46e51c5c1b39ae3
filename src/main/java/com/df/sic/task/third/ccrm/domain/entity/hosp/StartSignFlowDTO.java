package com.df.sic.task.third.ccrm.domain.entity.hosp;

import lombok.Data;

/**
 * 开始签署流程的请求体
 */
@Data
public class StartSignFlowDTO {
    /**
     * 三方签署账号id
     */
    private String accountId;
}
