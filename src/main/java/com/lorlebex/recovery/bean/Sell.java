/*
 * Serializable record of one sell order: id, state, material names and ids, grabbing user,
 * creation time, review state and business time, all kept as Strings without checks. Instances are
 * built empty and filled by setters, or filled in one step by the eight-argument constructor.
 */
package com.lorlebex.recovery.bean;

import java.io.Serializable;

public class Sell implements Serializable{
	
	/**
	 * Fixed version id so serialized Sell objects stay readable while the field layout is
	 * compatible.
	 */
	private static final long serialVersionUID = -4696974507350085016L;
	private String id; /** @category 订单id */
	private String state; /** @category 订单状态 */
	private String matTypeName; /** @category 订单包含的所有材料名称 */
	private String grabUserId; /** @category 抢单user_id */
	private String matTypeId; /** @category 订单包含的所有材料id */
	private String createTime; /** @category 创建时间 */
	private String appraiseState; /** @category 评论状态 到底是否评论过*/
	private String businessTime; /** @category 营业时间*/
	
	public Sell(){
		
	}
	/**
	 * Argument order differs from field order: createTime comes before matTypeId here, so callers
	 * must pass them in that order; since all are Strings, a swap still compiles.
	 */
	public Sell(String id, String state, String matTypeName, String grabUserId,String createTime,String matTypeId,
			String appraiseState,String businessTime) {
		this.id = id;
		this.state = state;
		this.matTypeName = matTypeName;
		this.grabUserId = grabUserId;
		this.createTime = createTime;
		this.matTypeId = matTypeId;
		this.appraiseState = appraiseState;
		this.businessTime = businessTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getMatTypeName() {
		return matTypeName;
	}
	public void setMatTypeName(String matTypeName) {
		this.matTypeName = matTypeName;
	}
	public String getGrabUserId() {
		return grabUserId;
	}
	public void setGrabUserId(String grabUserId) {
		this.grabUserId = grabUserId;
	}
	public String getMatTypeId() {
		return matTypeId;
	}
	public void setMatTypeId(String matTypeId) {
		this.matTypeId = matTypeId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getAppraiseState() {
		return appraiseState;
	}
	public void setAppraiseState(String appraiseState) {
		this.appraiseState = appraiseState;
	}
	/**
	 * Static accessor for the version id; it reads the constant and touches no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getBusinessTime() {
		return businessTime;
	}
	public void setBusinessTime(String businessTime) {
		this.businessTime = businessTime;
	}

	
}
