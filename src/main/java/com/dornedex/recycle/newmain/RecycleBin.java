/*
 * Wraps a list of items as one home-list row; the list is kept as given, not copied.
 */
package com.dornedex.recycle.newmain;

import java.util.List;

/**
 * 首页列表中装着一组数据的一行
 */
public class RecycleBin<T> implements DisplayItem {

	private List<T> items;

	public RecycleBin(List<T> items) {
		this.items = items;
	}

	public List<T> getItems() {
		return items;
	}
}
