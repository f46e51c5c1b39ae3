/*
 * Holds the params block of a refund notification, keeping the refund amount and both refund
 * numbers as unparsed strings beside the fields of NotifytypeBase.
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
public class NotifytypeRefund extends NotifytypeBase{
	/**
	 * Since callSuper is false, the outer equals, hashCode and toString look only at this field,
	 * so two refunds with different base fields but equal params compare equal.
	 */
	private Params params;
	
	@EqualsAndHashCode(callSuper=false)
	@ToString
	class Params{
		private String eventTime;
		private String refundAmount;
		private String refundNo;
		private String extRefundNo;
		public Params() {}
		/* getter/setter */
		public String getEventTime() {
			return eventTime;
		}
		public String getRefundAmount() {
			return refundAmount;
		}
		public String getRefundNo() {
			return refundNo;
		}
		public String getExtRefundNo() {
			return extRefundNo;
		}
		public void setEventTime(String eventTime) {
			this.eventTime = eventTime;
		}
		public void setRefundAmount(String refundAmount) {
			this.refundAmount = refundAmount;
		}
		public void setRefundNo(String refundNo) {
			this.refundNo = refundNo;
		}
		public void setExtRefundNo(String extRefundNo) {
			this.extRefundNo = extRefundNo;
		}
		
		
	}
}
