/*
 * Contract between the home-tab data loading and its screen: one method per home section, each
 * given that section's list when its request ends. Two sections share BannerBean, and
 * PeripheralServiceCallback implements all six with empty bodies.
 */
package com.dornedex.recycle.ui.view;

import com.dornedex.recycle.bean.BannerBean;
import com.dornedex.recycle.bean.ExpensivePriceBean;
import com.dornedex.recycle.bean.HotActivityBean;
import com.dornedex.recycle.bean.PeripheralServiceBean;
import com.dornedex.recycle.bean.RecycleTypeBean;

import java.util.List;

/**
 * 首页，每个请求结束都回调一次（失败时为空列表）
 */
public interface MainTabView {

	void showBanner(List<BannerBean> banners);

	void showActivityInformation(List<BannerBean> informations);

	void showRecycleType(List<RecycleTypeBean> recycleTypes);

	void showExpensivePrice(List<ExpensivePriceBean> expensives);

	void showHotActivity(List<HotActivityBean> hotActivities);

	void showPeripheralService(List<PeripheralServiceBean> services);
}
