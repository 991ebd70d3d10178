/*
 * Holds the home pop-up ad's page url and state; by the field comment, state "0" means show it.
 */
package com.dornedex.recycle.bean;

/**
 * 首页弹框广告
 *
 */
public class PopupWindowBean {

	/**
	 * 广告页面地址
	 */
	private String url;
	/**
	 * 状态：0 弹出
	 */
	private String state;

	public String getUrl() {
		return url;
	}

	public String getState() {
		return state;
	}
}
