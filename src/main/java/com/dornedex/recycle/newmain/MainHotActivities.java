/*
 * Wraps the hot-activity list as one display item, read by NewMainTabAdapter.init.
 */
package com.dornedex.recycle.newmain;

import com.dornedex.recycle.bean.HotActivityBean;

import java.util.List;

public class MainHotActivities extends RecycleBin<HotActivityBean> {

	public MainHotActivities(List<HotActivityBean> items) {
		super(items);
	}
}
