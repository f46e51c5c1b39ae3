/*
 * Models a received-feedback message as nested Lombok beans. NotifytypeHosreceived adds a Params
 * block to what it inherits from NotifytypeBase, and Params carries the event details plus a Drugs
 * wrapper around the list of Drug lines. @Data generates accessors, equals, hashCode and toString
 * for each class.
 */
package com.df.sic.task.third.ccrm.domain.entity.h100055;

import java.util.List;

import lombok.Data;

/**
 * @description 接收反馈报文
 */
@Data
public class NotifytypeHosreceived extends NotifytypeBase {

    private Params params;

    @Data
    public static class Params {
        /**
         * 事件发生时间
         */
        private String eventTime;

        /**
         * 订单号
         */
        private String orderNo;

        /**
         * 接收人员名称
         */
        private String receivedPharmacistName;

        /**
         * 目录名称
         */
        private String catalogueName;

        /**
         * 接收温度
         */
        private String hosrecvColdchainTemp;

        /**
         * 医院接收信息
         */
        private String hosReceiveInfo;


        /**
         * 药品信息
         */
        private Drugs drugs;
    }

    /**
     * Drugs only wraps the list, so the drug lines sit one level down as params.drugs.drug;
     * nothing initialises the list, so it stays null until set.
     */
    @Data
    public static class Drugs {
        private List<Drug> drug;
    }

    /**
     * Every Drug field, including the quantity and the expiry date, is a String, so no numeric or
     * date conversion happens in these beans.
     */
    @Data
    public static class Drug {
        /**
         * 医院药品代码
         */
        private String hosDrugCode;

        /**
         * 药品代码
         */
        private String drugCode;

        /**
         * 药品学名
         */
        private String drugChemName;

        /**
         * 批号
         */
        private String batchNo;

        /**
         * 到期日期
         */
        private String drugExpireTimeDesc;

        /**
         * 订单药品数量
         */
        private String amount;

    }
}
