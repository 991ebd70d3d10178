/*
 * Wraps the banner list as one RecycleBin display item, which NewMainTabAdapter.init reads into
 * its banner list.
 */
package com.dornedex.recycle.newmain;

import com.dornedex.recycle.bean.BannerBean;

import java.util.List;

public class MainBanners extends RecycleBin<BannerBean> {
	public MainBanners(List<BannerBean> items) {
		super(items);
	}
}
