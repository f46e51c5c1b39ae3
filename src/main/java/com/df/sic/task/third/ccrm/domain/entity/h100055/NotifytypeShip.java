/*
 * Holds the params block of a shipping notification as strings: the order number, express name and
 * number, and a group of dp and dispensing fields. Lombok builds equals, hashCode and toString for
 * both the outer class and the nested Params, while the Params accessors are written by hand.
 * Nothing is parsed or validated, so time and temperature values stay as received text.
 */
package com.df.sic.task.third.ccrm.domain.entity.h100055;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * [商户订单信息推送回调接口]
 */
@Data
@EqualsAndHashCode(callSuper=false)
@ToString
public class NotifytypeShip extends NotifytypeBase{
	/**
	 * Only this field takes part in the outer equals, hashCode and toString, because callSuper is
	 * false and the inherited NotifytypeBase fields are left out.
	 */
	private Params params;
	@EqualsAndHashCode(callSuper=false)
	@ToString
	class Params{
		private String eventTime;
		private String orderNo;
		private String expressName;
		private String expressNo;
		private String dpId;
		private String dpName;
		private String dpAddress;
		private String dpHotline;
		private String catalogueName;
		private String dispensingTime;
		private String dispensingPharmacistName;
		/**
		 * Stored as text like every other field, so any unit or number format is left to whoever
		 * reads it.
		 */
		private String dispenseColdchainTemp;
		public Params() {}
		/* getter/setter */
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
		
	}
}
