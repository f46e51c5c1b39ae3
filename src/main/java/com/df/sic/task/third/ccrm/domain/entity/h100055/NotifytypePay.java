/*
 * Holds the params block of a payment notification as plain strings, next to whatever
 * NotifytypeBase carries. Lombok generates the accessors, equals, hashCode and toString of the
 * outer class. The nested Params class writes its own accessors by hand and uses Lombok only for
 * equals, hashCode and toString. Nothing is parsed or checked here, so amounts, times and phone
 * numbers stay as received text.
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
public class NotifytypePay extends NotifytypeBase{
	/**
	 * Because callSuper is false, the outer equals, hashCode and toString look only at this field
	 * and never at the fields inherited from NotifytypeBase.
	 */
	private Params params;
	
	@EqualsAndHashCode(callSuper=false)
	@ToString
	class Params{
		private String eventTime;
		private String orderNo;
		private String payAmount;
		private String payMethod;
		private String takeMode;
		private String payOrderId;
		private String extPayOrderId;
		private String deliveryAddress;
		private String deliveryPhoneNo;
		private String deliveryName;
		public Params() {}
		/* getter/setter */
		public String getEventTime() {
			return eventTime;
		}
		public String getOrderNo() {
			return orderNo;
		}
		public String getPayAmount() {
			return payAmount;
		}
		public String getPayMethod() {
			return payMethod;
		}
		public String getTakeMode() {
			return takeMode;
		}
		public String getPayOrderId() {
			return payOrderId;
		}
		public String getExtPayOrderId() {
			return extPayOrderId;
		}
		public String getDeliveryAddress() {
			return deliveryAddress;
		}
		public String getDeliveryPhoneNo() {
			return deliveryPhoneNo;
		}
		public String getDeliveryName() {
			return deliveryName;
		}
		public void setEventTime(String eventTime) {
			this.eventTime = eventTime;
		}
		public void setOrderNo(String orderNo) {
			this.orderNo = orderNo;
		}
		public void setPayAmount(String payAmount) {
			this.payAmount = payAmount;
		}
		public void setPayMethod(String payMethod) {
			this.payMethod = payMethod;
		}
		public void setTakeMode(String takeMode) {
			this.takeMode = takeMode;
		}
		public void setPayOrderId(String payOrderId) {
			this.payOrderId = payOrderId;
		}
		public void setExtPayOrderId(String extPayOrderId) {
			this.extPayOrderId = extPayOrderId;
		}
		public void setDeliveryAddress(String deliveryAddress) {
			this.deliveryAddress = deliveryAddress;
		}
		public void setDeliveryPhoneNo(String deliveryPhoneNo) {
			this.deliveryPhoneNo = deliveryPhoneNo;
		}
		public void setDeliveryName(String deliveryName) {
			this.deliveryName = deliveryName;
		}
		
	}
}
