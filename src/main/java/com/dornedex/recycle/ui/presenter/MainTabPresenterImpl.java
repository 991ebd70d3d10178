/*
 * Loads each home section through HomeInfoAPI and delivers a list to the matching MainTabView
 * method. Every request uses a ListHandler that records the request generation when it is created.
 * reset bumps the generation, so replies from before a reset are dropped silently. Otherwise, a
 * failed request or unparsable JSON still yields an empty list, so the view is called exactly once
 * per live request.
 */
package com.dornedex.recycle.ui.presenter;

import android.content.Context;

import com.lorlebex.recovery.api.HomeInfoAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.BannerBean;
import com.dornedex.recycle.bean.ExpensivePriceBean;
import com.dornedex.recycle.bean.HotActivityBean;
import com.dornedex.recycle.bean.PeripheralServiceBean;
import com.dornedex.recycle.bean.RecycleTypeBean;
import com.dornedex.recycle.ui.view.MainTabView;
import com.dornedex.recycle.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页数据：每个请求结束都把列表交给 MainTabView，失败时给空列表，首页的请求链才能继续
 */
public class MainTabPresenterImpl implements MainTabPresenter {

	private Context mContext;
	private MainTabView mView;
	/**
	 * reset 一次加一，之前发出的请求返回时丢弃
	 */
	private int mRequestNo = 0;

	public MainTabPresenterImpl(Context context, MainTabView view) {
		mContext = context;
		mView = view;
	}

	@Override
	public void reset() {
		// Example: three loads are issued at generation 0, then reset makes it 1. Their replies
		// compare 0 with 1 and are discarded without calling the view.
		mRequestNo++;
	}

	@Override
	public void loadBanner(boolean isRefresh, String type, String position, String pageNo, String pageSize,
			String tokenId, String longitude, String latitude) {
		HomeInfoAPI.getBanner(type, position, pageNo, pageSize, tokenId, longitude, latitude,
				new ListHandler<BannerBean>(isRefresh, BannerBean.class) {
					@Override
					void onList(List<BannerBean> list) {
						mView.showBanner(list);
					}
				});
	}

	@Override
	public void loadActivityInformation(boolean isRefresh, String type, String position, String pageNo,
			String pageSize, String tokenId, String longitude, String latitude) {
		// Uses the same banner call as loadBanner; only the caller's type and position and the
		// view method tell the two apart.
		HomeInfoAPI.getBanner(type, position, pageNo, pageSize, tokenId, longitude, latitude,
				new ListHandler<BannerBean>(isRefresh, BannerBean.class) {
					@Override
					void onList(List<BannerBean> list) {
						mView.showActivityInformation(list);
					}
				});
	}

	@Override
	public void loadRecycleTypes(boolean isRefresh, String tokenId, String longitude, String latitude) {
		HomeInfoAPI.getRecycleTypes(tokenId, longitude, latitude,
				new ListHandler<RecycleTypeBean>(isRefresh, RecycleTypeBean.class) {
					@Override
					void onList(List<RecycleTypeBean> list) {
						mView.showRecycleType(list);
					}
				});
	}

	@Override
	public void loadHotActivities(boolean isRefresh, String type, String status, String pageNo, String pageSize,
			String tokenId, String longitude, String latitude) {
		HomeInfoAPI.getHotActivities(type, status, pageNo, pageSize, tokenId, longitude, latitude,
				new ListHandler<HotActivityBean>(isRefresh, HotActivityBean.class) {
					@Override
					void onList(List<HotActivityBean> list) {
						mView.showHotActivity(list);
					}
				});
	}

	@Override
	public void loadPeripheralServices(boolean isRefresh, String longitude, String latitude, String pageNo,
			String pageSize, String tokenId) {
		HomeInfoAPI.getPeripheralServices(longitude, latitude, pageNo, pageSize, tokenId,
				new ListHandler<PeripheralServiceBean>(isRefresh, PeripheralServiceBean.class) {
					@Override
					void onList(List<PeripheralServiceBean> list) {
						mView.showPeripheralService(list);
					}
				});
	}

	@Override
	public void loadExpensivePrice(boolean isRefresh, String type, String tokenId) {
		HomeInfoAPI.getExpensivePrice(type, tokenId,
				new ListHandler<ExpensivePriceBean>(isRefresh, ExpensivePriceBean.class) {
					@Override
					void onList(List<ExpensivePriceBean> list) {
						mView.showExpensivePrice(list);
					}
				});
	}

	/**
	 * return_info 是列表
	 */
	private abstract class ListHandler<T> extends HttpResponseHandler {
		/**
		 * This is initialized when the handler is constructed, that is when the load is issued,
		 * from the outer class's current counter.
		 */
		private final int requestNo = mRequestNo;
		private Class<T> clazz;

		ListHandler(boolean isShow, Class<T> clazz) {
			// isShow is the caller's isRefresh, handed on to HttpResponseHandler.
			super(mContext, isShow);
			this.clazz = clazz;
		}

		@Override
		public void doSuccess(boolean isSuccess, String json) {
			// Stale replies return before parsing and before onList, so the view never sees them,
			// not even as an empty list.
			if (requestNo != mRequestNo) {
				return;
			}
			List<T> list = null;
			if (isSuccess) {
				try {
					list = JsonUtil.jsonArray2List(json, clazz);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A null list, whether from a failed reply or a parse exception, becomes a new empty
			// list.
			onList(list != null ? list : new ArrayList<T>());
		}

		abstract void onList(List<T> list);
	}
}
