/*
 * Serializable record of one finished recycling order: id, visit address, material names and ids,
 * grabbing user, completion time and order time, all as Strings. It is built empty and filled by
 * setters, or filled at once through the seven-argument constructor; no field is checked or
 * converted.
 */
package com.lorlebex.recovery.bean;

import java.io.Serializable;

/** @category 回收历史记录bean */
public class RecoverHisotory implements Serializable {
	public RecoverHisotory() {
	}

	/**
	 * Arguments map to fields in their declared order; completion time comes before business time,
	 * and swapping them still compiles because both are Strings.
	 */
	public RecoverHisotory(String id, String address, String matTypeName,
			String matTypeId, String grabUserId, String conpleteTime,String businessTime) {
		this.id = id;
		this.address = address;
		this.matTypeName = matTypeName;
		this.matTypeId = matTypeId;
		this.grabUserId = grabUserId;
		this.conpleteTime = conpleteTime;
		this.businessTime = businessTime;
	}

	/**
	 * Fixed version id keeps serialized instances readable across builds while the field layout
	 * stays compatible; changing it breaks reading older streams.
	 */
	private static final long serialVersionUID = -7354201316715930232L;
	private String id; /** @category 订单id */
	private String address; /** @category 上门地址 */
	private String matTypeName; /** @category 订单包含的所有材料名称 */
	private String matTypeId; /** @category 订单包含的所有材料id */
	private String grabUserId; /** @category 抢单user_id */
	private String conpleteTime; /** @category 完成时间 */
	private String businessTime; /** @category 下单时间*/

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMatTypeName() {
		return matTypeName;
	}

	public void setMatTypeName(String matTypeName) {
		this.matTypeName = matTypeName;
	}

	public String getMatTypeId() {
		return matTypeId;
	}

	public void setMatTypeId(String matTypeId) {
		this.matTypeId = matTypeId;
	}

	public String getGrabUserId() {
		return grabUserId;
	}

	public void setGrabUserId(String grabUserId) {
		this.grabUserId = grabUserId;
	}

	public String getConpleteTime() {
		return conpleteTime;
	}

	public void setConpleteTime(String conpleteTime) {
		this.conpleteTime = conpleteTime;
	}

	public String getBusinessTime() {
		return businessTime;
	}

	public void setBusinessTime(String businessTime) {
		this.businessTime = businessTime;
	}

}
