/*
 * One prize of the user: gift code, creation and valid times, description and state, all strings
 * with getters only.
 */
package com.lorlebex.recovery.bean;

/** @category 我的奖品bean */
public class MyPrice {
	private String giftCode;
	private String createTime;
	private String validTime;
	private String description;
	private String state;

	public String getGiftCode() {
		return giftCode;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getValidTime() {
		return validTime;
	}

	public String getDescription() {
		return description;
	}

	public String getState() {
		return state;
	}
}
