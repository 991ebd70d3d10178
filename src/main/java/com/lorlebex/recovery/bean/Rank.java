/*
 * Plain holder for one ranking row: user id, nickname, completed count and grab count, all kept as
 * Strings with no parsing or validation.
 */
package com.lorlebex.recovery.bean;

/**
 * 学徒排行榜详情bean
 */
public class Rank {
	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public Rank(){
		
	}
	public Rank(String userId, String nickName, String sumDone, String sumGrab) {
		this.userId = userId;
		this.nickName = nickName;
		this.sumDone = sumDone;
		this.sumGrab = sumGrab;
	}

	private String userId;/** @category 用户 */
	private String nickName;
	private String sumDone;/** @category 成交量*/
	private String sumGrab;/** @category 抢单量 */
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getSumDone() {
		return sumDone;
	}
	public void setSumDone(String sumDone) {
		this.sumDone = sumDone;
	}
	public String getSumGrab() {
		return sumGrab;
	}
	public void setSumGrab(String sumGrab) {
		this.sumGrab = sumGrab;
	}

}
