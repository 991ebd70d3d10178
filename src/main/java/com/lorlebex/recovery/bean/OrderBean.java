/*
 * One collector order held as strings. Only isRead has a setter, so read status is the one field
 * code here can change after the record is filled.
 */
package com.lorlebex.recovery.bean;

/** @category 回收员订单bean */
public class OrderBean {
	private String id;
	private String state;
	private String phone;
	private String matTypeName;
	private String distance;
	private String businessTime;
	private String orderType;
	private String isRead;

	public String getId() {
		return id;
	}

	public String getState() {
		return state;
	}

	public String getPhone() {
		return phone;
	}

	public String getMatTypeName() {
		return matTypeName;
	}

	public String getDistance() {
		return distance;
	}

	public String getBusinessTime() {
		return businessTime;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
