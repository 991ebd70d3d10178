/*
 * One cancel-order reason with id, display label and value, read through getters only.
 */
package com.lorlebex.recovery.bean;

/** @category 取消订单原因bean */
public class OrderCancerBean {
	private String id;
	private String label;
	private String value;

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
