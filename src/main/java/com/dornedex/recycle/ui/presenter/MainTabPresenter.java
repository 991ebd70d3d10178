/*
 * Home tab loaders, one per section, each taking paging, token and location as strings. reset lets
 * callers discard replies that are still in flight.
 */
package com.dornedex.recycle.ui.presenter;

/**
 * 首页数据，isRefresh 为 true 时请求失败会提示
 */
public interface MainTabPresenter {

	/**
	 * 丢弃之前还没返回的请求
	 */
	void reset();

	/**
	 * loadBanner and loadActivityInformation take the same arguments. The implementation sends
	 * both to the same banner call, and only the view method that receives the list differs.
	 */
	void loadBanner(boolean isRefresh, String type, String position, String pageNo, String pageSize,
			String tokenId, String longitude, String latitude);

	void loadActivityInformation(boolean isRefresh, String type, String position, String pageNo,
			String pageSize, String tokenId, String longitude, String latitude);

	void loadRecycleTypes(boolean isRefresh, String tokenId, String longitude, String latitude);

	void loadHotActivities(boolean isRefresh, String type, String status, String pageNo, String pageSize,
			String tokenId, String longitude, String latitude);

	void loadPeripheralServices(boolean isRefresh, String longitude, String latitude, String pageNo,
			String pageSize, String tokenId);

	void loadExpensivePrice(boolean isRefresh, String type, String tokenId);
}
