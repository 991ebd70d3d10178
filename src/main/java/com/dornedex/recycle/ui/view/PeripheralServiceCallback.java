/*
 * No-op adapter of MainTabView. All six methods have empty bodies, so a caller subclasses it and
 * overrides only showPeripheralService; results for the other sections are dropped.
 */
package com.dornedex.recycle.ui.view;

import com.dornedex.recycle.bean.BannerBean;
import com.dornedex.recycle.bean.ExpensivePriceBean;
import com.dornedex.recycle.bean.HotActivityBean;
import com.dornedex.recycle.bean.PeripheralServiceBean;
import com.dornedex.recycle.bean.RecycleTypeBean;

import java.util.List;

/**
 * 只关心周边服务的回调
 */
public class PeripheralServiceCallback implements MainTabView {

	@Override
	public void showBanner(List<BannerBean> banners) {
	}

	@Override
	public void showActivityInformation(List<BannerBean> informations) {
	}

	@Override
	public void showRecycleType(List<RecycleTypeBean> recycleTypes) {
	}

	@Override
	public void showExpensivePrice(List<ExpensivePriceBean> expensives) {
	}

	@Override
	public void showHotActivity(List<HotActivityBean> hotActivities) {
	}

	/**
	 * This body is empty too, so without an override the peripheral service list is discarded as
	 * well.
	 */
	@Override
	public void showPeripheralService(List<PeripheralServiceBean> services) {
	}
}
