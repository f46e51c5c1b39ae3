package com.df.sic.task.third.ccrm.domain.entity.h100055;

import lombok.Data;

/**
 * @description 接收反馈报文
 */
@Data
public class NotifytypeBase {

    /**
     * 预处方号
     */
    private String accPresNo;

    /**
     * 通知类型
     */
    private String notifyType;


}
