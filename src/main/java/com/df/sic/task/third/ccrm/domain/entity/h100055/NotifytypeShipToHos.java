/*
 * Holds the payload of one notification as a plain bean tree. The outer object adds a params block
 * to whatever NotifytypeBase carries. Params holds text fields for the event, the courier
 * shipment, the pharmacy and the dispensing step, plus a drugs wrapper. That wrapper leads to a
 * list of drugs, and each drug has a batchInfos wrapper around a list of batches. Nothing is
 * computed or checked: values pass through the setters and getters unchanged, and the nesting
 * matches the JSON sample at the end of the class.
 */
package com.df.sic.task.third.ccrm.domain.entity.h100055;

import lombok.Data;

import java.util.List;

@Data
public class NotifytypeShipToHos extends NotifytypeBase{

    /**
     * Starts as null until setParams is called, so a reader chaining getParams().getOrderNo() must
     * check it first.
     */
    private Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * Both timestamps here are plain strings in the pattern given in their comments. A caller must
     * format them before setting, because nothing in this class parses or validates them.
     */
    @Data
    public static class Params {

//        *事件发生时间	yyyy-MM-dd HH:mm:ss
        private String eventTime;

//        *处方单号
        private String orderNo;

//        *快递公司名称
        private String expressName;

//        *快递单号
        private String expressNo;

//        *药房ID
        private String dpId;

//        *药房名称
        private String dpName;

//        *药房地址
        private String dpAddress;

//        *门店咨询电话
        private String dpHotline;

        //目录名称
        private String catalogueName;

        //调配时间	yyyy-MM-dd HH:mm:ss
        private String dispensingTime;

        //*药师名字
        private String dispensingPharmacistName;

        //冷藏温度控制
        private String dispenseColdchainTemp;

        /**
         * Kept inside a Drugs object rather than as a bare list, which gives the shape drugs →
         * drug[] shown in the sample below.
         */
        private Drugs drugs;

        public String getEventTime() {
            return eventTime;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getExpressName() {
            return expressName;
        }

        public String getExpressNo() {
            return expressNo;
        }

        public String getDpId() {
            return dpId;
        }

        public String getDpName() {
            return dpName;
        }

        public String getDpAddress() {
            return dpAddress;
        }

        public String getDpHotline() {
            return dpHotline;
        }

        public String getCatalogueName() {
            return catalogueName;
        }

        public String getDispensingTime() {
            return dispensingTime;
        }

        public String getDispensingPharmacistName() {
            return dispensingPharmacistName;
        }

        public String getDispenseColdchainTemp() {
            return dispenseColdchainTemp;
        }

        public Drugs getDrugs() {
            return drugs;
        }

        public void setEventTime(String eventTime) {
            this.eventTime = eventTime;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setExpressName(String expressName) {
            this.expressName = expressName;
        }

        public void setExpressNo(String expressNo) {
            this.expressNo = expressNo;
        }

        public void setDpId(String dpId) {
            this.dpId = dpId;
        }

        public void setDpName(String dpName) {
            this.dpName = dpName;
        }

        public void setDpAddress(String dpAddress) {
            this.dpAddress = dpAddress;
        }

        public void setDpHotline(String dpHotline) {
            this.dpHotline = dpHotline;
        }

        public void setCatalogueName(String catalogueName) {
            this.catalogueName = catalogueName;
        }

        public void setDispensingTime(String dispensingTime) {
            this.dispensingTime = dispensingTime;
        }

        public void setDispensingPharmacistName(String dispensingPharmacistName) {
            this.dispensingPharmacistName = dispensingPharmacistName;
        }

        public void setDispenseColdchainTemp(String dispenseColdchainTemp) {
            this.dispenseColdchainTemp = dispenseColdchainTemp;
        }

        public void setDrugs(Drugs drugs) {
            this.drugs = drugs;
        }
    }

    /**
     * Only wraps the list so that it sits under its own key "drug", one level below "drugs".
     */
    @Data
    public static class Drugs {

        /**
         * Never initialised, so getDrug returns null until a list is set. Callers must treat null
         * and an empty list as separate cases.
         */
        private List<Drug> drug;

        public List<Drug> getDrug() {
            return drug;
        }

        public void setDrug(List<Drug> drug) {
            this.drug = drug;
        }
    }

    /**
     * Each entry names one drug by two codes and a pinyin identifier. Its batches hang off
     * batchInfos.
     */
    @Data
    public static class Drug{
//       医院药品编号
        private String hosDrugCode;
//        *药品编码.用药品同步信息中提供的药品编码
        private String drugCode;
//        *药品通用名拼音（识别码）
        private String drugChemName;
        /**
         * Follows the same wrapper pattern as drugs: one drug may carry several batches, each with
         * its own batch number, expiry and amount.
         */
        private BatchInfos batchInfos;

        public String getHosDrugCode() {
            return hosDrugCode;
        }

        public String getDrugCode() {
            return drugCode;
        }

        public String getDrugChemName() {
            return drugChemName;
        }

        public BatchInfos getBatchInfos() {
            return batchInfos;
        }

        public void setHosDrugCode(String hosDrugCode) {
            this.hosDrugCode = hosDrugCode;
        }

        public void setDrugCode(String drugCode) {
            this.drugCode = drugCode;
        }

        public void setDrugChemName(String drugChemName) {
            this.drugChemName = drugChemName;
        }

        public void setBatchInfos(BatchInfos batchInfos) {
            this.batchInfos = batchInfos;
        }
    }

    @Data
    public static class BatchInfos{

        /**
         * Also uninitialised and null by default. A drug with no batches can therefore hold either
         * null or an empty list here.
         */
        private List<BatchInfo> batchInfo;

        public List<BatchInfo> getBatchInfo() {
            return batchInfo;
        }

        public void setBatchInfo(List<BatchInfo> batchInfo) {
            this.batchInfo = batchInfo;
        }
    }

    @Data
    public static class BatchInfo{

        //    *批号
        private String drugBatchNo;

        //    *有效期	yyyy-MM-dd
        private String drugExpireTimeDesc;

        //    *耗材数量
        private String amount;

        public String getDrugBatchNo() {
            return drugBatchNo;
        }

        /**
         * Expiry is date-only text in yyyy-MM-dd form, unlike the two timestamps in Params, which
         * also carry the time of day.
         */
        public String getDrugExpireTimeDesc() {
            return drugExpireTimeDesc;
        }

        /**
         * Amount is stored as text even though the sample shows it as the number 0. Any arithmetic
         * needs it parsed first, and this class does not reject a non-numeric value.
         */
        public String getAmount() {
            return amount;
        }

        public void setDrugBatchNo(String drugBatchNo) {
            this.drugBatchNo = drugBatchNo;
        }

        public void setDrugExpireTimeDesc(String drugExpireTimeDesc) {
            this.drugExpireTimeDesc = drugExpireTimeDesc;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }

//    "drugs": {
//        "drug": [
//        {
//            "hosDrugCode": "医院药品唯一编号",
//                "drugCode": "C123456",
//                "drugChemName": "NSY",
//                "batchInfos": {
//            "batchInfo": [
//            {
//                "drugBatchNo": "批号",
//                    "drugExpireTimeDesc":
//                "2023-01-01",
//                    "amount": 0
//            }
//            ]
//        }
//        }
//         ]
//    }
}
