package com.dornedex.recycle.view;

// 可下拉刷新、上拉加载的View
public interface Pullable
{
	/**
	 * 是否可以下拉
	 */
	boolean canPullDown();

	/**
	 * 是否可以上拉
	 */
	boolean canPullUp();
}
