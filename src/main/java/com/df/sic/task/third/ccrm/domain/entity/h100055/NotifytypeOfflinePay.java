/*
 * Offline payment callback payload: the fields inherited from NotifytypeBase plus a nested params
 * object with order, amount and payment details. equals and hashCode compare only params and
 * ignore the inherited fields.
 */
package com.df.sic.task.third.ccrm.domain.entity.h100055;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * [线下支付通知回调接口]
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class NotifytypeOfflinePay extends NotifytypeBase {
    private Params params;

    @Data
    public static class Params {
        private String eventTime;
        private String orderNo;
        private String payAmount;
        private String payMethod;
        private String takeMode;
    }
}
