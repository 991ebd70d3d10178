/*
 * A home-list header row that carries only an int row type, fixed at construction, for the adapter
 * to switch on.
 */
package com.dornedex.recycle.newmain;

/**
 * 首页列表中的标题行，showType 对应 NewMainTabAdapter 的行类型
 */
public class RecycleCrumb implements DisplayItem {

	private int showType;

	public RecycleCrumb(int showType) {
		this.showType = showType;
	}

	public int getShowType() {
		return showType;
	}
}
